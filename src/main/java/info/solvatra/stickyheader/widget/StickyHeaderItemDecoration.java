/*
 * Shows headers in a separate sticky container instead of drawing on the canvas. On every draw
 * pass it finds the header of the first visible item through the header provider. It hides the
 * container when there is none; otherwise it shows one lazily created header view bound to that
 * header.
 */
package info.solvatra.stickyheader.widget;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the header of the section at the top of the list shown in the sticky container laid over
 * the list, painted with the given background so that rows do not show through it.
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final LinearLayoutManager layoutManager;
    private final IHeaderProvider headerProvider;
    private final ViewGroup stickyContainer;
    private final int backgroundColor;
    /**
     * Created on first need and then reused; its view stays in stickyContainer for the life of
     * this decoration.
     */
    private RecyclerView.ViewHolder headerHolder;
    /**
     * The header currently bound to headerHolder, so binding runs only when scrolling reaches
     * another section, not on every frame.
     */
    private int boundPosition = IHeaderProvider.NO_HEADER;

    public StickyHeaderItemDecoration(LinearLayoutManager layoutManager, IHeaderProvider headerProvider,
                                      ViewGroup stickyContainer, int backgroundColor) {
        this.layoutManager = layoutManager;
        this.headerProvider = headerProvider;
        this.stickyContainer = stickyContainer;
        this.backgroundColor = backgroundColor;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int first = layoutManager.findFirstVisibleItemPosition();
        // An empty list reports NO_POSITION, which is treated as having no header.
        int header = first == RecyclerView.NO_POSITION ? IHeaderProvider.NO_HEADER : headerProvider.getHeaderForPosition(first);
        if (header == IHeaderProvider.NO_HEADER) {
            stickyContainer.setVisibility(View.GONE);
            return;
        }
        if (headerHolder == null) {
            headerHolder = headerProvider.onCreateHeaderViewHolder(stickyContainer);
            headerHolder.itemView.setBackgroundColor(backgroundColor);
            stickyContainer.addView(headerHolder.itemView);
        }
        if (header != boundPosition) {
            headerProvider.onBindHeaderViewHolder(headerHolder, header);
            boundPosition = header;
        }
        stickyContainer.setVisibility(View.VISIBLE);
    }
}
