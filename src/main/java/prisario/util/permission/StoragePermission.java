/*
 * Storage permission request whose permission set is fixed once per process in a static block.
 * That set is then shared by the constructor, hasPermission and requestPermission, which uses
 * request code 3000; the settings screen uses 3001.
 */
package prisario.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.lb.library.permission.PermissionUtils;

/**
 * From Android 13 (API level 33) the fine-grained media permissions READ_MEDIA_IMAGES,
 * READ_MEDIA_VIDEO and READ_MEDIA_AUDIO (or the configured custom permissions) are requested
 * instead of the external storage permissions.
 */
public class StoragePermission extends PermissionRequest {

	public static String[] STORAGE_PERMISSIONS;

	static {
		// The configured array replaces the media trio only when it is non-null and only on API 33
		// or later. Below 33 the two external storage permissions are used whatever
		// PermissionConfig holds. Because this runs at class initialisation, a later
		// setPermissions call has no effect here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if(PermissionConfig.getInstance().getPermissions() != null) {
				STORAGE_PERMISSIONS = PermissionConfig.getInstance().getPermissions();
			}else{
				STORAGE_PERMISSIONS = new String[]{Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
			}
		}else{
			STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};
		}
	}

	public StoragePermission(Context context) {
		super(context, STORAGE_PERMISSIONS);
	}

	public static boolean hasPermission(Context context) {
		return PermissionUtils.hasPermissions(context, STORAGE_PERMISSIONS);
	}

	public static void requestPermission(Object object) {
		PermissionRequest.requestPermissions2(object, STORAGE_PERMISSIONS, 3000);
	}

	@Override
	public DialogInterface.OnClickListener createPositiveListener(final boolean firstDeny) {
		// Without a custom listener, the button re-requests when firstDeny is true and otherwise
		// opens app settings.
		if (positiveListener == null) {
			return new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (firstDeny) {
						requestPermission(fragment == null ? context : fragment);
					} else {
						PermissionRequest.openAppSettings(fragment == null ? context : fragment, 3001);
					}
				}
			};
		}
		return positiveListener;
	}
}
