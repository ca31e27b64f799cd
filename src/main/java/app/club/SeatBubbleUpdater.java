/*
 * One-shot pre-draw hook that shows balance-change badges beside seats on a DominoTableView's
 * effect layer. On its first pre-draw it unregisters itself. If the table is still active, visible
 * and showing the same table code as the captured snapshot, it walks the seat/cents pairs. For
 * each seat it places a badge, but only where the occupant matches between the snapshot and the
 * current state. Badges live in table.balanceBadges, indexed by seat and sign, so a second change
 * of the same sign adds to a badge that is still on screen. Each badge floats upward and is reset
 * after a fixed delay.
 */
package app.club;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.transfers.TransferTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SeatBubbleUpdater implements ViewTreeObserver.OnPreDrawListener {
    public final DominoTableView table;
    /**
     * Raw list whose elements are cast to LongIntPair in the loop: index is the seat and cents is
     * the change.
     */
    public final ArrayList seatInfos;
    public final String tableCode;
    /**
     * Table state captured when the changes were recorded, compared seat by seat with the table's
     * current state.
     */
    public final JSONObject tableState;

    public SeatBubbleUpdater(DominoTableView table, String tableCode, JSONObject tableState, ArrayList seatInfos) {
        this.table = table;
        this.tableCode = tableCode;
        this.tableState = tableState;
        this.seatInfos = seatInfos;
    }

    @Override
    public final boolean onPreDraw() {
        DominoTableView table = this.table;
        // Removing the listener first makes it fire once. The isAlive check matters because a
        // ViewTreeObserver that is no longer alive throws IllegalStateException on removal.
        if (table.getViewTreeObserver().isAlive()) table.getViewTreeObserver().removeOnPreDrawListener(this);
        // If any of these checks fails, no badge is touched, yet true is still returned so drawing
        // goes on.
        if (table.active && table.isAttachedToWindow() && table.getWindowVisibility() == View.VISIBLE && table.state != null && tableCode.equals(table.state.optString("code")) && table.effectLayer != null) {
            JSONArray currentSeats = table.state.optJSONArray("seats");
            JSONArray oldSeats = tableState.optJSONArray("seats");
            for (Object o : seatInfos) {
                LongIntPair item = (LongIntPair) o;
                int seat = item.index;
                // If either state lacks a seats array, the change for that seat is dropped.
                if (currentSeats != null && oldSeats != null) {
                    JSONObject oldPlayer = oldSeats.optJSONObject(seat);
                    JSONObject newPlayer = currentSeats.optJSONObject(seat);
                    // Badges are placed only for seats where isSamePlayer accepts the old and new
                    // seat entries.
                    if (TransferTracker.isSamePlayer(oldPlayer, newPlayer)) {
                        long deltaCents = item.cents;
                        // Slot 0 holds the badge for a negative change, slot 1 for a non-negative one
                        int badgeIndex = deltaCents < 0L ? 0 : 1;
                        BalanceBadge badge = table.balanceBadges[seat][badgeIndex];
                        // A stored badge is reused only while it is still a child of the effect
                        // layer; otherwise a new one replaces it in the slot. A change of exactly
                        // zero goes to slot 1.
                        if (badge == null || badge.getParent() != table.effectLayer) {
                            badge = new BalanceBadge(table.getContext(), deltaCents);
                            table.balanceBadges[seat][badgeIndex] = badge;
                        } else {
                            badge.addAmount(deltaCents);
                        }
                        // Width is capped at 126dp and height is unconstrained; the measured size
                        // then sets the layout params.
                        badge.measure(View.MeasureSpec.makeMeasureSpec(table.dp(126), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int badgeWidth = badge.getMeasuredWidth();
                        int badgeHeight = badge.getMeasuredHeight();
                        if (badge.getParent() == null) table.effectLayer.addView(badge, new FrameLayout.LayoutParams(badgeWidth, badgeHeight));
                        else {
                            badge.getLayoutParams().width = badgeWidth;
                            badge.getLayoutParams().height = badgeHeight;
                            badge.requestLayout();
                        }
                        float[] position = table.getSeatPosition(seat);
                        View avatar = table.avatarViews[seat];
                        // Falls back to a 28dp radius when the seat has no avatar view.
                        float radius = avatar == null ? table.dp(28) : avatar.getHeight() / 2f;
                        // Seat position relative to the local player's seat (0 = own seat, 2 = opposite)
                        int relative = (seat - (table.state.isNull("mySeat") ? 0 : table.state.optInt("mySeat")) + DominoTableView.SEATS) % DominoTableView.SEATS;
                        float targetX, targetY;
                        // For the opposite seat the badge is centered above the avatar. The
                        // non-negative badge sits one badge height plus 3dp higher, so both signs
                        // can show at once.
                        if (relative == 2) {
                            targetX = position[0] - badgeWidth / 2f;
                            targetY = position[1] - radius - badgeHeight - table.dp(5) - (badgeIndex == 1 ? table.dp(3) + badgeHeight : 0);
                        } else {
                            // At the own seat, non-negative badges go right and negative ones go
                            // left. At a side seat, the badge goes to the right when the seat lies
                            // in the left half of the view, toward the center.
                            boolean onRight = relative == 0 ? badgeIndex == 1 : position[0] < table.getWidth() / 2f;
                            targetX = onRight ? position[0] + radius + table.dp(5) : position[0] - radius - table.dp(5) - badgeWidth;
                            float halfHeight = badgeHeight / 2f;
                            // Side seats stack the two signs vertically. Slot 1 lands at
                            // position[1] + 3dp and slot 0 at position[1] − badgeHeight − 3dp. The
                            // own seat centers the badge on the avatar.
                            targetY = (relative == 0 ? 0.0F : badgeIndex == 1 ? table.dp(3) + halfHeight : -badgeHeight / 2f - table.dp(3)) + (position[1] - halfHeight);
                        }
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)badge.getLayoutParams();
                        // Margins are clamped to keep the badge 4dp inside each side, 8dp below
                        // the top and 28dp above the bottom. Because max is applied last, the top
                        // and left limits win when the view is too small.
                        params.leftMargin = Math.round(Math.max(table.dp(4), Math.min(table.getWidth() - badgeWidth - table.dp(4), targetX)));
                        params.topMargin = Math.round(Math.max(table.dp(8), Math.min(table.getHeight() - badgeHeight - table.dp(28), targetY)));
                        badge.setLayoutParams(params);
                        // When animators are enabled, the badge rises 12dp after 180ms over 650ms,
                        // then FadeOutRunnable runs.
                        if (ValueAnimator.areAnimatorsEnabled()) badge.animate().translationY(-UiBuilder.dp(badge.getContext(), 12)).setStartDelay(180L).setDuration(650L).withEndAction(new FadeOutRunnable(badge, 0)).start();
                        // The reset is posted after 1200ms whether or not the animation ran.
                        badge.postDelayed(badge.resetRunnable, 1_200L);
                    }
                }
            }
        }
        // Returning true lets the current draw pass proceed.
        return true;
    }
}
