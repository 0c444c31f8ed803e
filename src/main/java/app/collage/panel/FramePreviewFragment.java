/*
 * Shows one image, loaded from the path passed to newInstance, in a zoomable view. The path
 * travels through the fragment arguments under "key_path" and is read back in onViewCreated.
 * Tapping the image navigates back, and the zoom is reset both on tap and on every resume.
 */
package app.collage.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.res.LayoutIds;
import app.res.ResourceIds;

import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.TouchImageView;

public class FramePreviewFragment extends BaseFragment implements View.OnClickListener {
    private TouchImageView photoView;

    /**
     * Store the path in the arguments bundle, where onViewCreated reads it back under the same
     * key.
     */
    public static FramePreviewFragment newInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("key_path", path);
        FramePreviewFragment fragment = new FramePreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentFramePreview;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        String path = getArguments().getString("key_path");

        photoView = (TouchImageView) view.findViewById(ResourceIds.touchImageView);
        // Caps pinch zoom at six times the image's fitted size.
        photoView.setMaxZoomRatio(6.0F);
        photoView.setOnClickListener(this);
        ImageLoader.loadFullImage(hostActivity, path, photoView);
    }

    @Override
    public void onClick(View v) {
        hostActivity.onBackPressed();
        // Resets the zoom after navigating back so a zoomed state does not persist if this view is
        // shown again.
        photoView.resetScale();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground starts the image at its unzoomed scale.
        photoView.resetScale();
    }
}
