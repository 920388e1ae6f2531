/*
 * Reports whether the app may draw over other apps and builds the settings intent used to request
 * that permission. Both checks are gated on API level 23 (Marshmallow). Below that level the
 * permission check always reports true.
 */
package com.jalrorel.fake_gps_movement;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermissionHelper {
  private Context context;

  public OverlayPermissionHelper(Context context) {
    this.context = context;
  }

  private boolean isMarshmallowOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  @TargetApi(Build.VERSION_CODES.M)
  public boolean canDrawOverlays(){
    if (isMarshmallowOrLater()) {
      return Settings.canDrawOverlays(context);
    } else return true;
  }
  /**
   * Returns null before API 23, so callers must check the result before starting it.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public Intent overlayPermissionIntent(){
    if (isMarshmallowOrLater()) {
      // The "package:" URI opens the settings screen at this app's own entry.
      return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    } else return null;
  }
}
