/*
 * Binds a list of EditItem entries to icon-and-label cells and forwards each cell tap to one
 * listener. The constructor stores the caller's list itself, so the owner's changes to it are what
 * the grid shows. The listener may be set after the adapter is attached, because it is read at tap
 * time.
 */
package com.prisario.ffmpegtrimlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ffmpegtrimlib.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.MyShareViewHolder> {

    private final List<EditItem> mEditItems;
    private ShareAdapter.onItemClickListener mOnItemClickListener;
    private final Context mContext;

    /**
     * The list is kept as passed, and its size is the item count, so changes by the owner appear
     * after the usual notify calls.
     */
    public ShareAdapter(Context context, List<EditItem> editItems) {
        this.mContext = context;
        this.mEditItems = editItems;
    }

    @SuppressLint("InflateParams")
    @Override
    public MyShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent ignores the item root's layout parameters, which the
        // InflateParams suppression accepts.
        View view = LayoutInflater.from(mContext).inflate(R.layout.vt_item_share_layout, null, false);
        return new MyShareViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.mEditItems.size();
    }

    @Override
    public void onBindViewHolder(ShareAdapter.MyShareViewHolder holder, int position) {
        if (mEditItems == null || mEditItems.isEmpty()) {
            return;
        }
        // Reads the holder's current adapter position rather than the bound position; the click
        // handler also reads it at tap time, so the reported index follows later moves.
        EditItem editItem = mEditItems.get(holder.getAdapterPosition());
        holder.mShareImg.setImageResource(editItem.getDrawable());
        holder.mShareName.setText(editItem.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before any listener is set are ignored.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition(), editItem);
                }
            }
        });
    }

    public void setOnItemClickListener(ShareAdapter.onItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public static class MyShareViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView mShareImg;
        private final TextView mShareName;

        public MyShareViewHolder(View view) {
            super(view);
            mShareImg = view.findViewById(R.id.share_icon);
            mShareName = view.findViewById(R.id.share_name);
        }
    }

    /**
     * Receives the tapped position and its item; the activity's handler uses only the item's
     * title.
     */
    public interface onItemClickListener {
        void onItemClick(int position, EditItem editItem);
    }
}
