/*
 * Lets a RecyclerView adapter describe headers: which positions are headers, the header for any
 * position or NO_HEADER, and creating and binding header holders.
 */
package info.solvatra.stickyheader.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface IHeaderProvider<VH extends RecyclerView.ViewHolder> {

    int NO_HEADER = -1;

    boolean isHeader(final int position);

    int getHeaderForPosition(final int position);

    VH onCreateHeaderViewHolder(final ViewGroup parent);

    void onBindHeaderViewHolder(final VH holder, final int position);
}
