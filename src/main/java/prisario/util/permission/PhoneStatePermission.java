/*
 * Phone state permission request, with code 10000 for the runtime request and 10001 for the
 * settings screen.
 */
package prisario.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

public class PhoneStatePermission extends PermissionRequest {
    public static final String[] PHONE_STATE_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};

    public PhoneStatePermission(Context context) {
        super(context, PHONE_STATE_PERMISSIONS);
    }

    public static void requestPermission(Object object) {
        PermissionRequest.requestPermissions2(object, PHONE_STATE_PERMISSIONS, 10000);
    }

    @Override
    public DialogInterface.OnClickListener createPositiveListener(final boolean firstDeny) {
        // Returns the custom listener if one was set. Otherwise the new listener dismisses the
        // dialog and either repeats the request (firstDeny true) or opens app settings, preferring
        // the fragment over the context as target.
        if (positiveListener == null) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (firstDeny) {
                        requestPermission(fragment == null ? context : fragment);
                    } else {
                        PermissionRequest.openAppSettings(fragment == null ? context : fragment, 10001);
                    }
                }
            };
        }
        return positiveListener;
    }
}
