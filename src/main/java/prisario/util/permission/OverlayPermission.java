/*
 * Checks and requests the permission to draw over other apps. From API 23 it uses the platform
 * Settings check and the overlay settings screen. Earlier versions check the app-op through
 * reflection and try vendor permission screens, chosen by the DeviceUtil tests, before falling
 * back to the generic app details page. The static overlayRequested flag is set when a request
 * starts and cleared if launching throws.
 */
package prisario.util.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.ScreenUtils;

import prisario.util.DeviceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class OverlayPermission extends PermissionRequest {
    private static boolean overlayRequested;

    protected OverlayPermission() {
        super(null, null);
    }

    public static void setOverlayRequested(boolean overlayRequested) {
        OverlayPermission.overlayRequested = overlayRequested;
    }

    public static boolean canDrawOverlays(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return canDrawOverlaysLegacy(context);
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Safely specifies whether the application has the ability to draw overlays on
     * the current platform, before the Android M platform version.
     *
     * @return true if able to draw overlays, false otherwise.
     */
    private static boolean canDrawOverlaysLegacy(final Context context) {
        // Starts false, so any reflection failure or missing member reports no permission.
        boolean result = false;
        try {
            // Reads Context.APP_OPS_SERVICE by reflection, fetches that service, calls checkOp
            // with the op number given below plus the calling uid and package, and compares the
            // result with AppOpsManager.MODE_ALLOWED.
            final Class<?> contextClass = Class.forName("android.content.Context");
            final Field field = contextClass.getDeclaredField("APP_OPS_SERVICE");
            field.setAccessible(true);
            final Object object = field.get(contextClass);
            if (object instanceof String) {
                final String str = (String) object;
                final Method method = contextClass.getMethod("getSystemService", String.class);
                final Object appOpsManager = method.invoke(context, str);
                final Class<?> appOpsManagerClass = Class.forName("android.app.AppOpsManager");
                final Field modeAllowedField = appOpsManagerClass.getDeclaredField("MODE_ALLOWED");
                modeAllowedField.setAccessible(true);
                final Method checkOpMethod = appOpsManagerClass.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                final Integer integer = (Integer) checkOpMethod.invoke(appOpsManager, new Object[]{Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()),
                        context.getPackageName()});
                if (integer != null && integer.intValue() == modeAllowedField.getInt(appOpsManagerClass)) {
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void requestOverlayPermission(Object object, int requestCode) {
        // Set before anything is launched. The catch below clears it again if no screen could be
        // started.
        OverlayPermission.setOverlayRequested(true);
        try {
            final Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            } else {
                // Vendor screens are tried first. Each helper returns true only after starting its
                // activity, and on false the intent falls back to the app details settings action.
                if (DeviceUtil.isMiui() && openMiuiPermissionSettings(object, intent, requestCode)) {
                    return;
                }
                if (DeviceUtil.isHuawei() && openHuaweiPermissionSettings(object, intent, requestCode)) {
                    return;
                }
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            }
            // Both the overlay action and the app details action receive this app's package URI,
            // so the screen opens on this app's entry.
            intent.setData(Uri.parse("package:" + getContext2(object).getPackageName()));
            startActivityCompat(object, intent, requestCode);
        } catch (Exception ignored) {
            OverlayPermission.setOverlayRequested(false);
        }
    }

    private static boolean openHuaweiPermissionSettings(Object object, Intent intent, int requestCode) {
        try {
            try {
                String componentName;
                // An EMUI version below 3.1, or a tablet, selects the notification manager
                // activity; otherwise the add-view monitor activity is used. getEmuiVersion
                // returns 3.1 when the property can't be read, so phones with an unknown version
                // take the second branch.
                if (DeviceUtil.getEmuiVersion() < 3.1 || ScreenUtils.isTablet(getContext2(object))) {
                    componentName = "com.huawei.notificationmanager.ui.NotificationManagmentActivity";
                } else {
                    componentName = "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity";
                }
                intent.setComponent(new ComponentName("com.huawei.systemmanager", componentName));
                startActivityCompat(object, intent, requestCode);
                return true;
            } catch (SecurityException e) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
                startActivityCompat(object, intent, requestCode);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean openMiuiPermissionSettings(Object object, Intent intent, int requestCode) {
        // Only versions 6, 7 and 8 map to an editor activity. Any other value, including the -1
        // returned when the property can't be read, returns false at once.
        int version = DeviceUtil.getMiuiVersion();
        String className;
        if (version == 6 || version == 7) {
            className = "com.miui.permcenter.permissions.AppPermissionsEditorActivity";
        } else if (version == 8) {
            className = "com.miui.permcenter.permissions.PermissionsEditorActivity";
        } else {
            return false;
        }
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", className);
        intent.putExtra("extra_pkgname", getContext2(object).getPackageName());
        try {
            startActivityCompat(object, intent, requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void requestOverlay(Object object) {
        requestOverlayPermission(object, 4001);
    }
}
