package com.android.recorder.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Flattens sections into adapter positions: each section has one header row (view type 1) followed
 * by its items (type 2). For example, sizes [2, 3] give a header at 0, items at 1-2, a header at
 * 3, items at 4-6, and a count of 7.
 */
public abstract class SectionedGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{

    /**
     * Maps position to {section, index in section}. It also holds the total count under key -10.
     * It must be cleared through invalidateCache whenever sections change, because
     * notifyDataSetChanged alone leaves stale entries.
     */
    private final SparseArray<int[]> sectionCache = new SparseArray<>();

    public boolean isHeaderPosition(int position)
    {
        return getItemViewType(position) == 1;
    }

    /** Return the number of sections. */
    public abstract int getSectionCount();

    /** Return the number of items within the given section. */
    public abstract int getSectionSize(int section);

    /** Called when RecyclerView needs a new section header {@link ViewHolder} of the given type. */
    public abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    /**
     * Called when RecyclerView needs a new item {@link ViewHolder} of the given type that represents
     * an item.
     */
    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    /** Called by RecyclerView to display the section header for {@code section}. */
    public abstract void onBindHeaderViewHolder(VH holder, int section, List<Object> payloads);

    /** Called by RecyclerView to display the item for the position in {@code section}. */
    public abstract void onBindItemViewHolder(
            VH holder, int section, int position, List<Object> payloads);

    /**
     * Coverts a position in the {@link RecyclerView} to an array of length two, with the section
     * index as the first element, and the adapter position within each section as the second
     * element.
     */
    protected int[] locate(int position)
    {
        // Index -1 marks a header. A position past the last item matches no section and yields {0,
        // 0}, which is cached like any other.
        int[] positionSection = sectionCache.get(position);
        if(positionSection == null)
        {
            positionSection = new int[2];
            int sectionCount = getSectionCount();
            int currentPosition = 0;
            for(int section = 0; section < sectionCount; section++)
            {
                if(position == currentPosition)
                {
                    positionSection[0] = section;
                    positionSection[1] = -1;
                    break;
                }
                else
                {
                    int sectionSize = getSectionSize(section);
                    // With sizes [2, 3], position 4 skips section 0 (currentPosition becomes 3)
                    // and gives 4 - 3 - 1 = 0, the first item of section 1.
                    int sectionPosition = position - currentPosition - 1;
                    if(sectionPosition < sectionSize)
                    {
                        positionSection[0] = section;
                        positionSection[1] = sectionPosition;
                        break;
                    }
                    else
                    {
                        // The +1 skips the section's header row.
                        currentPosition += sectionSize + 1;
                    }
                }
            }
            sectionCache.put(position, positionSection);
            return positionSection;
        }
        else
        {
            return positionSection;
        }
    }

    /** Invalidate the location cache to force recalculating. */
    public void invalidateCache()
    {
        // The cache is cleared before notifying, so the rebinds compute positions again.
        sectionCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if(layoutManager instanceof GridLayoutManager)
        {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // This replaces any span lookup already set. The layout manager must be set before the
            // adapter is attached, or no lookup is installed.
            gridLayoutManager.setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup()
                    {
                        @Override
                        public int getSpanSize(int position)
                        {
                            // Headers span the whole row and items take one column.
                            return isHeaderPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
        }
    }

    @Override
    public int getItemCount()
    {
        // the total count is cached under the key -10
        int[] sectionPosition = sectionCache.get(RecyclerView.NO_POSITION - 9);
        if(sectionPosition == null)
        {
            int sectionCount = getSectionCount();
            int totalPosition = 0;
            for(int section = 0; section < sectionCount; section++)
            {
                totalPosition += getSectionSize(section);
            }
            sectionPosition = new int[2];
            // Sum of items plus one header per section. Only index 0 is used.
            sectionPosition[0] = totalPosition + sectionCount;
            sectionCache.put(RecyclerView.NO_POSITION - 9, sectionPosition);
        }
        return sectionPosition[0];
    }

    @Override
    public int getItemViewType(int position)
    {
        if(locate(position)[1] == -1)
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        int position_section[] = locate(position);
        if(isHeaderPosition(position))
        {
            // The two-argument bind passes null payloads.
            onBindHeaderViewHolder(holder, position_section[0], null);
        }
        else
        {
            onBindItemViewHolder(holder, position_section[0], position_section[1], null);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads)
    {
        int position_section[] = locate(position);
        if(isHeaderPosition(position))
        {
            onBindHeaderViewHolder(holder, position_section[0], payloads);
        }
        else
        {
            onBindItemViewHolder(holder, position_section[0], position_section[1], payloads);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == 1)
        {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        else
        {
            return onCreateItemViewHolder(parent, viewType);
        }
    }

}
