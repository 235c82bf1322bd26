/*
 * Declares the activity callbacks, from creation through saved state, permission and activity
 * results, back presses, configuration changes and low memory, that an implementer receives when
 * an activity forwards its own events.
 */
package app.bridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface ActivityLifecycle {

  void onStart();

  void onResume();

  void onPause();

  void onCreate(Bundle savedInstanceState);

  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onNewIntent(Intent intent);

  void onDestroy();

  void onSaveInstanceState(Bundle outState);

  void onRestoreInstanceState(Bundle savedInstanceState);

  void onStop();

  void onRestart();

  void onBackPressed();

  void onConfigurationChanged(Configuration config);

  void onLowMemory();

}
