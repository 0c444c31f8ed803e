/*
 * Lists the audio groups returned by RecorderFileDao, using the RecorderListFragment setup with
 * media type "type_mp3" and a delay of 3003 ms. It adds a button that opens SelectVideoActivity
 * with "video_to_mp3". The button is hidden while selection mode is on. A click first calls
 * AdManager.showFeatureAd and passes the activity start as the runnable it is given.
 */
package com.android.recorder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.recorder.activity.SelectVideoActivity;
import com.android.recorder.capture.AdManager;
import com.android.recorder.database.RecorderFileDao;

import tool.video.screen.recorder.R;

public class VideoToMp3Fragment extends RecorderListFragment implements View.OnClickListener
{
    private View mp3Button;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_video_to_mp3;
    }

    @Override
    protected Object loadData()
    {
        return RecorderFileDao.getInstance().queryAudioGroups();
    }

    @Override
    protected void initViews(View containerView, LayoutInflater inflater, Bundle savedInstanceState)
    {
        mp3Button = containerView.findViewById(R.id.video_to_mp3);
        mp3Button.setOnClickListener(this);
        // setSelectionMode dereferences mp3Button, so the button is looked up before the parent
        // setup runs and before any selection-mode change.
        super.initViews(containerView, inflater, savedInstanceState);
    }

    @Override
    protected int getDelayMillis()
    {
        return 3003;
    }

    @Override
    protected String getMediaType()
    {
        return "type_mp3";
    }

    @Override
    public void setSelectionMode(boolean selectionMode)
    {
        super.setSelectionMode(selectionMode);
        mp3Button.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(final View v)
    {
        if(v.getId() == R.id.video_to_mp3)
        {
            AdManager.showFeatureAd(activity, false, new Runnable()
            {
                @Override
                public void run()
                {
                    // Uses the clicked view's context, captured as final so the runnable handed to
                    // showFeatureAd can reach it.
                    SelectVideoActivity.start(v.getContext(), "video_to_mp3");
                }
            });
        }
    }
}
