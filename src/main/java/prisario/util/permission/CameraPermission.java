/*
 * Camera permission request. The static helpers check and request the single CAMERA permission
 * with request code 7000, and the dialog's positive button either asks again or opens the app
 * settings screen with code 7001.
 */
package prisario.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

import com.lb.library.permission.PermissionUtils;

public class CameraPermission extends PermissionRequest {
    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    public CameraPermission(Context context) {
        super(context, CAMERA_PERMISSIONS);
    }

    public static boolean hasPermission(Context context) {
        return PermissionUtils.hasPermissions(context, CAMERA_PERMISSIONS);
    }

    public static void requestPermission(Object object) {
        PermissionRequest.requestPermissions2(object, CAMERA_PERMISSIONS, 7000);
    }

    @Override
    public DialogInterface.OnClickListener createPositiveListener(final boolean firstDeny) {
        // A listener given to setPositiveListener replaces this default. The default dismisses the
        // dialog, then repeats the runtime request when firstDeny is true and opens app settings
        // otherwise. Its target is the fragment when one is set, otherwise the context.
        if (positiveListener == null) {
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (firstDeny) {
                        requestPermission(fragment == null ? context : fragment);
                    } else {
                        PermissionRequest.openAppSettings(fragment == null ? context : fragment, 7001);
                    }
                }
            };
        }
        return positiveListener;
    }
}
