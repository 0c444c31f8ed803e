/*
 * Feeds a RecyclerView with one zoomable image per RecorderFile, inflating item_gallery_layout for
 * each row and loading the file's path into its MyZoomImageView. The list starts empty and is
 * replaced as a whole by setItems, which rebinds every row. The zoom click listener from
 * setZoomListener is attached only at bind time, so it reaches only rows bound after it is set.
 */
package com.android.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.ImageLoader;
import com.android.recorder.view.MyZoomImageView;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>
{
    private final LayoutInflater mInflater;
    private List<RecorderFile> mItems;
    private MyZoomImageView.ZoomClickListener mListener;

    public GalleryAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
        mItems = new ArrayList<RecorderFile>();
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.item_gallery_layout, parent, false);
        GalleryViewHolder holder = new GalleryViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position)
    {
        holder.imageView.relayout();
        String path = mItems.get(position).getPath();
        // The check is case-sensitive: a path ending in ".gif" goes through the cached loader,
        // while any other path, including ".GIF", is loaded without cache. Both fall back to
        // default_picture_icon on error.
        if (path.endsWith(".gif"))
        {
            ImageLoader.loadImageWithErrorResource(holder.imageView, path, R.drawable.default_picture_icon);
        }
        else
        {
            ImageLoader.loadImageWithErrorResourceNoCache(holder.imageView, path, R.drawable.default_picture_icon);
        }
        // With a null listener nothing is set, so a recycled view keeps whatever zoom listener it
        // already had.
        if (mListener != null)
        {
            holder.imageView.setOnZoomClickListener(mListener);
        }
    }


    @Override
    public int getItemCount()
    {
        return mItems.size();
    }


    public void setItems(List<RecorderFile> items)
    {
        // Stores the caller's list reference, so later edits to that list show only after another
        // notify call. A null list would make getItemCount throw.
        this.mItems = items;
        notifyDataSetChanged();
    }

    public void setZoomListener(MyZoomImageView.ZoomClickListener listener)
    {
        mListener = listener;
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder
    {
        MyZoomImageView imageView;

        public GalleryViewHolder(View view)
        {
            super(view);
            // The gallery_iv view in the layout must be a MyZoomImageView, or this cast fails when
            // the holder is created.
            imageView = (MyZoomImageView) view.findViewById(R.id.gallery_iv);
        }
    }
}
