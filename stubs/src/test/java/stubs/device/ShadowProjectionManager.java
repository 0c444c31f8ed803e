package stubs.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the system's screen-capture service (MediaProjectionManager): a granted consent
 * (RESULT_OK with a result Intent) gives a stand-in MediaProjection (ShadowProjection), whose
 * virtual displays are fed by ShadowFrameVirtualDisplay. The system consent dialog itself is not
 * shown; a test hands its result in as the dialog would.
 */
@Implements(MediaProjectionManager.class)
public class ShadowProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        // Any non-null Intent is accepted and its extras are not read, unlike Android, which takes
        // the projection token from them.
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        return ReflectionHelpers.callConstructor(MediaProjection.class,
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                ClassParameter.from(IMediaProjection.class, null));
    }
}
