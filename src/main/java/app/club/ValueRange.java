package app.club;

import java.util.List;

/**
 * Holds a board's tile placements with their scale and layout width. The list reference is stored
 * as given, not copied.
 */
public final class ValueRange {
    public final List tiles;
    public final double scale;
    public final double layoutWidth;

    public ValueRange(List tiles, double scale, double layoutWidth) { this.tiles = tiles; this.scale = scale; this.layoutWidth = layoutWidth; }
}
