/*
 * Contacts read permission request, using code 2000 for the runtime request and 2001 for the
 * settings screen.
 */
package prisario.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

public class ContactsPermission extends PermissionRequest {
    public static final String[] CONTACTS_PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS};

    public ContactsPermission(Context context) {
        super(context, CONTACTS_PERMISSIONS);
    }

    public static void requestPermission(Object object) {
        PermissionRequest.requestPermissions2(object, CONTACTS_PERMISSIONS, 2000);
    }

    @Override
    public DialogInterface.OnClickListener createPositiveListener(final boolean firstDeny) {
        // Unless a custom listener was set, the default button re-requests when firstDeny is true
        // and otherwise opens app settings. It targets the fragment when one is set and the
        // context otherwise.
        if (positiveListener == null) {
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (firstDeny) {
                        requestPermission(fragment == null ? context : fragment);
                    } else {
                        PermissionRequest.openAppSettings(fragment == null ? context : fragment, 2001);
                    }
                }
            };
        }
        return positiveListener;
    }
}
