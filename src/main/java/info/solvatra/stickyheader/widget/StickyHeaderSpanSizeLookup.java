/*
 * Tells a grid how many spans each position takes, asking the header provider whether that
 * position is a header.
 */
package info.solvatra.stickyheader.widget;

import android.support.v7.widget.GridLayoutManager;

/**
 * Headers take the span their provider gives, other items one span.
 */
public class StickyHeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final HeaderSpanSizeProvider spanSizeProvider;
    private final IHeaderProvider headerProvider;

    public StickyHeaderSpanSizeLookup(HeaderSpanSizeProvider spanSizeProvider, IHeaderProvider headerProvider) {
        this.spanSizeProvider = spanSizeProvider;
        this.headerProvider = headerProvider;
    }

    @Override
    public int getSpanSize(int position) {
        // With DefaultHeaderSpanSizeProvider on a 3-span grid, a header returns 3 and fills its
        // row, while an item returns 1.
        return headerProvider.isHeader(position) ? spanSizeProvider.getHeaderSpanSize(position) : 1;
    }
}
