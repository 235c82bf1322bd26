/*
 * Forwards the activity's lifecycle, result, permission, saved-state, configuration, memory and
 * back-key callbacks to the ServiceManager singleton. Each callback is forwarded only after the
 * Activity superclass has handled it, so services hear of a callback once the platform's own work
 * for it is done. Creation sets up the services in ServiceManager first and then gives
 * AndroidBridge this activity.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.cocos.service.AndroidBridge;
import com.cocos.service.ServiceManager;

/**
 * The game's activity: starts the services, then hands every callback to ServiceManager.
 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate to run, and it runs before any service is set
        // up.
        super.onCreate(savedInstanceState);
        ServiceManager.Inst().init(this);
        AndroidBridge.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ServiceManager.Inst().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceManager.Inst().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServiceManager.Inst().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ServiceManager.Inst().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ServiceManager.Inst().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceManager.Inst().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ServiceManager.Inst().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data may be null, as when the started activity returned no result intent; it is passed
        // on unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        ServiceManager.Inst().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ServiceManager.Inst().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Running after super lets services add their own entries to a bundle that already holds
        // the view state.
        super.onSaveInstanceState(outState);
        ServiceManager.Inst().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this only when there is saved state to restore, after onStart.
        super.onRestoreInstanceState(savedInstanceState);
        ServiceManager.Inst().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ServiceManager.Inst().onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ServiceManager.Inst().onLowMemory();
    }

    @Override
    public void onBackPressed() {
        // The default handling can end the activity before services are told of the key.
        super.onBackPressed();
        ServiceManager.Inst().onBackPressed();
    }
}
