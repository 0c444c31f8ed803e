/*
 * Fine location permission request, with code 1000 for the runtime request and 1001 for the
 * settings screen.
 */
package prisario.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

public class LocationPermission extends PermissionRequest {

    public static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    public LocationPermission(Context context) {
        super(context, LOCATION_PERMISSIONS);
    }

    public static void requestPermission(Object object) {
        PermissionRequest.requestPermissions2(object, LOCATION_PERMISSIONS, 1000);
    }

    @Override
    public DialogInterface.OnClickListener createPositiveListener(final boolean firstDeny) {
        // Returns the listener from setPositiveListener when there is one. The default dismisses
        // the dialog, then re-requests when firstDeny is true or opens app details settings
        // otherwise. It targets the fragment when set and falls back to the context.
        if (positiveListener == null) {
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (firstDeny) {
                        requestPermission(fragment == null ? context : fragment);
                    } else {
                        PermissionRequest.openAppSettings(fragment == null ? context : fragment, 1001);
                    }
                }
            };
        }
        return positiveListener;
    }
}
