/*
 * Maps SectionedGridAdapter's header and item callbacks onto a smaller set of hooks. Headers are
 * inflated and given their title here; item holders, item binding and section sizes come from the
 * subclass. Items are bound through their own holder type VH, cast from the untyped holders the
 * parent passes in.
 */
package section.header.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.adapter.SectionedGridAdapter;

import java.util.List;

/**
 * SectionedGridAdapter whose headers are built here from a layout holding one title TextView.
 * Subclasses supply the items of each section. After the sections change, call invalidateCache()
 * so the header and item positions are computed again.
 */
public abstract class SectionedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends SectionedGridAdapter<RecyclerView.ViewHolder> {

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItem(VH holder, int section, int position);

    protected abstract int getHeaderLayoutId();

    protected abstract int getHeaderTextViewId();

    protected abstract int getItemCountInSection(int section);

    protected abstract String getHeaderTitle(int section);

    @Override
    public int getSectionSize(int section) {
        return getItemCountInSection(section);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getHeaderLayoutId(), parent, false);
        // The header layout must hold a TextView with the id from getHeaderTextViewId; otherwise
        // title is null and binding the header throws.
        return new HeaderViewHolder(view, (TextView) view.findViewById(getHeaderTextViewId()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Payloads are ignored, so every bind sets the whole title again.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        ((HeaderViewHolder) holder).title.setText(getHeaderTitle(section));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position, List<Object> payloads) {
        // The cast holds because item holders come only from createItemViewHolder. Payloads are
        // ignored here as well.
        bindItem((VH) holder, section, position);
    }

    /**
     * Keeps the title view found at creation, so binds skip the lookup.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderViewHolder(View itemView, TextView title) {
            super(itemView);
            this.title = title;
        }
    }
}
