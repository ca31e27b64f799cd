/*
 * Holds one placed domino tile and computes the rectangle it covers, swapping width and height
 * according to its angle.
 */
package app.club;

import android.graphics.RectF;

/**
 * One tile laid out on the board, in DominoBoardView's virtual units: its centre, its angle in
 * degrees, its length and the pips drawn on its left and right halves. A tile is 0.53 times as wide
 * as it is long.
 */
public final class TilePlacement {
    public final double x;
    public final double y;
    public final double angle;
    public final double length;
    public final int left;
    public final int right;

    public TilePlacement(double x, double y, double angle, double length, int left, int right) {
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.length = length;
        this.left = left;
        this.right = right;
    }

    /**
     * The occupied rectangle. An angle that is a multiple of 180 lies along the row, so the length
     * is horizontal; otherwise the tile stands upright.
     */
    public final RectF bounds() {
        // Java's % keeps the sign, so -180 gives -0.0, which equals 0.0 and counts as along; 90
        // and 270 stand upright.
        boolean along = angle % 180.0d == 0.0d;
        double halfWidth = (along ? length : length * 0.53d) / 2.0d;
        double halfHeight = (along ? length * 0.53d : length) / 2.0d;
        // For example, centre (200, 100), angle 0 and length 100 give left 150, top 73.5, right
        // 250, bottom 126.5.
        return new RectF((float) (x - halfWidth), (float) (y - halfHeight), (float) (x + halfWidth), (float) (y + halfHeight));
    }
}
