/*
 * Sizes grid cells for a SectionedHeaderAdapter so that each header fills a whole row and each
 * item takes one column.
 */
package section.header.adapter;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Headers take the whole row, items one column.
 */
public class SectionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final SectionedHeaderAdapter<?> adapter;
    private final GridLayoutManager layoutManager;

    public SectionSpanSizeLookup(SectionedHeaderAdapter<?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // With a span count of 3, a header position gets 3 and an item gets 1. The span count is
        // read on each call, so a changed count applies at once.
        return adapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
    }
}
