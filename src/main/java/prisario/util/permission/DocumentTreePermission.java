/*
 * Opens the system folder picker so the user can grant access to a document tree. The picker
 * starts at the URI saved in SdCardPrefs and is asked to show advanced storage locations.
 */
package prisario.util.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.storage.SdCardPrefs;

public abstract class DocumentTreePermission extends PermissionRequest {

    protected DocumentTreePermission() {
        super(null, null);
    }

    public static void openFolderPicker(Object object) {
        openFolderPickerForResult(object, 9001);
    }

    public static void openFolderPickerForResult(Object object, int requestCode) {
        // Any exception while building or starting the intent is swallowed, so the call then has
        // no effect.
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(SdCardPrefs.getInstance().getSdUri()));
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            PermissionRequest.startActivityCompat(object, intent, requestCode);
        } catch (Exception ignored) {
        }
    }
}
