/*
 * Fluent builder that collects a fragment, two texts and three listeners. build then maps a type
 * string to a PermissionRequest subclass and copies over each collected value that was actually
 * supplied. The title becomes the grant text and the message the deny text, so the title shows in
 * first mode and the message otherwise.
 */
package prisario.util.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

public class PermissionRequestBuilder {
    private final Context context;
    private Fragment fragment = null;
    private String title = null;
    private String message = null;
    private DialogInterface.OnClickListener positiveListener = null;
    private DialogInterface.OnClickListener negativeListener = null;
    private DialogInterface.OnDismissListener dismissListener = null;


    public PermissionRequestBuilder(Context context) {
        this.context = context;
    }

    private PermissionRequest createRequest(String type) {
        // Unrecognised type strings also produce a StoragePermission. The abstract overlay and
        // document tree requests have no branch here.
        switch (type) {
            case "record_audio":
                return new MicrophonePermission(context);
            case "storage":
                return new StoragePermission(context);
            case "camera":
                return new CameraPermission(context);
            case "contact":
                return new ContactsPermission(context);
            case "read_phone_state":
                return new PhoneStatePermission(context);
            case "location":
                return new LocationPermission(context);
            default:
                return new StoragePermission(context);
        }
    }

    public static PermissionRequestBuilder of(Context context) {
        return new PermissionRequestBuilder(context);
    }

    public PermissionRequest build(String permission) {
        PermissionRequest request = createRequest(permission);
        // Unset or empty values are skipped, so the request keeps its own defaults, which are null
        // for the texts and listeners.
        if (fragment != null) {
            request.setFragment(fragment);
        }
        if (!TextUtils.isEmpty(title)) {
            request.setGrantText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            request.setDenyText(message);
        }
        if (positiveListener != null) {
            request.setPositiveListener(positiveListener);
        }
        if (negativeListener != null) {
            request.setNegativeListener(negativeListener);
        }
        if(dismissListener != null) {
            request.setDismissListener(dismissListener);
        }
        return request;
    }

    public PermissionRequestBuilder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public PermissionRequestBuilder setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public PermissionRequestBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public PermissionRequestBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public PermissionRequestBuilder setTitle(int title) {
        // Resolved right away through the builder's context; setMessage does the same.
        this.title = context.getString(title);
        return this;
    }

    public PermissionRequestBuilder setMessage(int message) {
        this.message = context.getString(message);
        return this;
    }
}
