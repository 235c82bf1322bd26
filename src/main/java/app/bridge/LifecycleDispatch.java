/*
 * Static hooks, one per activity lifecycle callback, to which an ActivityLifecycle implementation
 * such as PhotoSaver forwards its events, passing itself and the callback's arguments unchanged.
 * With the bodies as shown, each call returns without acting, so forwarding has no effect on the
 * caller.
 */
package app.bridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public final class LifecycleDispatch {
  public static void dispatchStart(ActivityLifecycle self) {
  }

  public static void dispatchResume(ActivityLifecycle self) {
  }

  public static void dispatchPause(ActivityLifecycle self) {
  }

  /**
   * savedInstanceState is null when the activity is created fresh rather than recreated from saved
   * state.
   */
  public static void dispatchCreate(ActivityLifecycle self, Bundle savedInstanceState) {
  }

  public static void dispatchActivityResult(ActivityLifecycle self, int requestCode, int resultCode, Intent data) {
  }

  public static void dispatchNewIntent(ActivityLifecycle self, Intent intent) {
  }

  public static void dispatchDestroy(ActivityLifecycle self) {
  }

  public static void dispatchSaveInstanceState(ActivityLifecycle self, Bundle outState) {
  }

  public static void dispatchRestoreInstanceState(ActivityLifecycle self, Bundle savedInstanceState) {
  }

  public static void dispatchStop(ActivityLifecycle self) {
  }

  public static void dispatchRestart(ActivityLifecycle self) {
  }

  public static void dispatchBackPressed(ActivityLifecycle self) {
  }

  public static void dispatchConfigurationChanged(ActivityLifecycle self, Configuration newConfig) {
  }

  public static void dispatchLowMemory(ActivityLifecycle self) {
  }
}
