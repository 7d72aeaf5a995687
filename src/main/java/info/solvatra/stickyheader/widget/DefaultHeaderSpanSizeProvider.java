/*
 * Gives every header the grid's full span count, so each header fills its row.
 */
package info.solvatra.stickyheader.widget;

import android.support.v7.widget.GridLayoutManager;

/**
 * A header takes the whole row of the grid.
 */
public class DefaultHeaderSpanSizeProvider implements HeaderSpanSizeProvider {

    private final GridLayoutManager layoutManager;

    public DefaultHeaderSpanSizeProvider(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getHeaderSpanSize(int position) {
        // The span count is read on each call, so a later change to it is followed.
        return layoutManager.getSpanCount();
    }
}
