/*
 * Previews one video from a selection list and returns its selection state and any edits to the
 * caller. The caller passes a MediaEntity and a selected flag, and receives both back with
 * RESULT_OK on back. Playback uses the trimmed file when the entity is in trim mode, and the
 * original path otherwise. The trim button opens TempTrimActivity with code 100, and an entity
 * returned from there replaces the current one and reloads the player. Playback pauses in onPause
 * and resumes in onResume.
 */
package com.android.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.media.MediaEntity;
import com.android.recorder.mediaplayer.VideoPlayerHolder;
import com.lb.library.StatusBarUtil;

import tool.video.screen.recorder.R;

public class PreviewSingleVideoActivity extends BaseActivity implements View.OnClickListener {
    private VideoPlayerHolder videoPlayer;
    private MediaEntity mediaEntity;
    private AppCompatImageView serialNumberToggle;

    /**
     * Started for result, so the caller's onActivityResult receives the returned entity and flag
     * under the same extra keys.
     */
    public static void start(BaseActivity activity, MediaEntity item, boolean select, int requestCode) {
        Intent intent = new Intent(activity, PreviewSingleVideoActivity.class);
        intent.putExtra("MediaEntitySelect", select);
        intent.putExtra("MediaEntityData", item);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, false, 0xFF161616);
        StatusBarUtil.setNavigationBarColor(this, 0xFF161616, false);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.trim_buttons).setOnClickListener(this);
        serialNumberToggle = (AppCompatImageView) findViewById(R.id.media_item_serial_number_toggle);
        serialNumberToggle.setOnClickListener(this);
        FrameLayout videoPlayerContainer = (FrameLayout) findViewById(R.id.video_to_preview);
        mediaEntity = (MediaEntity) getIntent().getSerializableExtra("MediaEntityData");
        // Without an entity, setup stops before the player is created; videoPlayer stays null,
        // which the pause and resume handlers check for.
        if (mediaEntity == null) {
            return;
        }
        serialNumberToggle.setSelected(getIntent().getBooleanExtra("MediaEntitySelect", false));
        View videoPlayerView = LayoutInflater.from(this).inflate(R.layout.select_single_media_embedded_video_player, videoPlayerContainer, true);
        // A trimmed entity plays its trim output; for example, after a trim the preview shows the
        // shortened clip rather than the source file.
        String filePath = mediaEntity.isTrimMode() ? mediaEntity.getTrimPath() : mediaEntity.getPath();
        videoPlayer = new VideoPlayerHolder(videoPlayerView, this, filePath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_single_video;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code passed to TempTrimActivity.startTrim in onClick.
        if (requestCode == 100 && data != null) {
            MediaEntity mediaSelectInfo = (MediaEntity) data.getSerializableExtra("MediaEntityData");
            if (mediaSelectInfo != null) {
                mediaEntity = mediaSelectInfo;
                String filePath = mediaEntity.isTrimMode() ? mediaEntity.getTrimPath() : mediaEntity.getPath();
                videoPlayer.setVideoPath(filePath);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A result is set only when an entity was loaded; otherwise the caller gets the default
        // canceled result.
        if (mediaEntity != null) {
            Intent intent = new Intent();
            // Sends back the toggle's current state, which the user may have changed here, with
            // the possibly trimmed entity.
            intent.putExtra("MediaEntitySelect", serialNumberToggle.isSelected());
            intent.putExtra("MediaEntityData", mediaEntity);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.media_item_serial_number_toggle) {
            serialNumberToggle.setSelected(!serialNumberToggle.isSelected());
        } else if (id == R.id.trim_buttons) {
            // The current entity is handed to the trim screen; its edited copy comes back through
            // onActivityResult with code 100.
            TempTrimActivity.startTrim(this, mediaEntity, 100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != videoPlayer) {
            videoPlayer.pausePlayback();
            // The controller is marked hidden and then hidden now; onResume clears the mark but
            // does not show it again.
            videoPlayer.getMediaController().setHidden(true);
            videoPlayer.getMediaController().hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != videoPlayer) {
            videoPlayer.resumePlayback();
            videoPlayer.getMediaController().setHidden(false);
        }
    }
}
