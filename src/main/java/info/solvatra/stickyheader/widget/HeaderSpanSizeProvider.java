package info.solvatra.stickyheader.widget;

/**
 * Gives the number of grid spans a header row takes.
 */
public interface HeaderSpanSizeProvider {

    int getHeaderSpanSize(int position);
}
