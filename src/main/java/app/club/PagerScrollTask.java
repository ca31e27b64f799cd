/*
 * Scrolls a horizontal pager to one page. run multiplies the page index by the width of one page
 * plus its gap and scrolls there with no vertical movement.
 */
package app.club;

import android.widget.HorizontalScrollView;

/**
 * Scrolls the lobby's club pager to a page once it is laid out. Pages are pageWidth wide with an
 * 18 dp gap, the same step LeagueScrollListener reads back.
 */
public final class PagerScrollTask implements Runnable {
    public final LobbyView lobby;
    public final HorizontalScrollView pager;
    public final int index;
    public final int pageWidth;

    public PagerScrollTask(LobbyView lobby, HorizontalScrollView pager, int index, int pageWidth) {
        this.lobby = lobby;
        this.pager = pager;
        this.index = index;
        this.pageWidth = pageWidth;
    }

    @Override
    public final void run() {
        // If dp(18f) returns 54, index 2 with pageWidth 300 scrolls to x 708.
        pager.scrollTo(index * (pageWidth + lobby.dp(18f)), 0);
    }
}
