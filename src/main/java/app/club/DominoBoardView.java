/*
 * Custom view that draws the domino chain on the table from a JSON game state. setBoard stores the
 * round's board and the first tile id, and zeroes the cached size when the state changes so the
 * next onDraw lays the chain out again. Layout happens in a virtual space 4096 units tall, centred
 * at y 2048: layoutBoard puts the opening tile in the middle and grows each arm with layoutSide,
 * which snakes into new rows at the edges. onDraw then scales the result to the view, snapping to
 * preset zoom steps. The static tileCache keeps the largest fitting tile length for each width and
 * start type.
 */
package app.club;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DominoBoardView extends View {
    // Largest tile length that fits a full chain, keyed by "layoutWidth:startIsDouble".
    public static final HashMap tileCache = new HashMap();
    public JSONArray board;
    public int boardHeight;
    public String boardKey;
    /**
     * Pixel size the current layout was built for; setBoard zeroes it to force a rebuild on the
     * next draw.
     */
    public int boardWidth;
    public double layoutWidth;
    /**
     * Id of the opening tile, computed as low * 7 + high (tile 2-5 gives 19); -1 when the state
     * has none.
     */
    public int firstTileId;
    public String roundId;
    public double tileScale;
    /**
     * Placements in virtual units from the last layout; onDraw draws them on every pass.
     */
    public List tiles;

    public DominoBoardView(Context context) {
        super(context);
        this.tiles = Collections.EMPTY_LIST;
        this.roundId = "";
        this.boardKey = "";
        this.tileScale = 1.0d;
        setContentDescription("Pedras na mesa");
    }

    // Lays out one arm of the chain from the starting tile, turning into a new row when the edge is reached.
    public static ArrayList layoutSide(List entries, boolean reversed, TilePlacement start, double width) {
        double length = start.length;
        // Tiles are 0.53 times as wide as they are long.
        double breadth = length * 0.53d;
        double rowStep = length + 8.0d;
        double direction = 1.0d;
        double rowDirection = reversed ? -1.0d : 1.0d;
        if (reversed) {
            direction = -1.0d;
        }
        // Outer end of the start tile in the growth direction: half its length if it lies flat
        // (angle 0 or 180), half its breadth if upright. Example: length 56, flat, at x 100 and
        // growing right gives 128.
        double edge = ((start.angle % 180.0d == 0.0d ? length : breadth) * direction / 2.0d) + start.x;
        double y = start.y;
        ArrayList placed = new ArrayList();
        boolean afterTurn = false;
        int turns = 0;
        for (Object item : entries) {
            JSONObject entry = (JSONObject) item;
            JSONObject tile = entry.optJSONObject("tile");
            if (tile == null) {
                // An entry without a tile ends the arm, and every entry after it is left unplaced.
                break;
            }
            boolean isDouble = tile.optInt("low") == tile.optInt("high");
            double extent = isDouble ? breadth : length;
            // A double placed right after a turn sits 5 units from the edge instead of the usual
            // 8.
            double gap = (afterTurn && isDouble) ? 5.0d : 8.0d;
            double tileCenter = ((extent / 2.0d) + gap) * direction + edge;
            // Doubles stand across the chain at 90 degrees; other tiles point along the current
            // direction of travel.
            double angle = isDouble ? 90.0d : direction > 0.0d ? 0.0d : 180.0d;
            // On the reversed arm the left and right pip values are swapped.
            int leftPips = reversed ? entry.optInt("right") : entry.optInt("left");
            int rightPips = reversed ? entry.optInt("left") : entry.optInt("right");
            TilePlacement placement = new TilePlacement(tileCenter, y, angle, length, leftPips, rightPips);
            // Centre y of the next row: below the current row on the forward arm and above it on
            // the reversed arm.
            double nextRowY = (turns == 0 ? Math.max(rowStep, (0.765d * length) + 8.0d) : rowStep) * rowDirection + y;
            double nextEdge = (gap + extent) * direction + edge;
            TilePlacement turnAfter = makeTile(entry, reversed, nextEdge, y, nextRowY, direction, breadth, length);
            double halfBreadth = breadth / 2.0d;
            // A turn is possible only if the next row stays inside the 4 to 4092 vertical band.
            boolean rowFits = nextRowY - halfBreadth >= 4.0d && nextRowY + halfBreadth <= 4092.0d;
            // Going straight also requires, whenever a turn is possible, that turning after this
            // tile would still fit, so the arm keeps room to turn.
            boolean canPlace = fitsInside(placement.bounds(), width) && (!rowFits || fitsInside(turnAfter.bounds(), width));
            TilePlacement turnHere = makeTile(entry, reversed, edge, y, nextRowY, direction, breadth, length);
            // Turning here places this tile upright at the current edge. It must fit and must not
            // hit the start tile or any tile already placed.
            boolean canTurn = rowFits && fitsInside(turnHere.bounds(), width) && !overlaps(turnHere.bounds(), start.bounds());
            for (Object other : placed) {
                if (overlaps(turnHere.bounds(), ((TilePlacement) other).bounds())) {
                    canTurn = false;
                }
            }
            double halfLength = length / 2.0d;
            double nextCenter = ((halfLength + 8.0d) * direction) + nextEdge;
            RectF nextBounds = new RectF((float) (nextCenter - halfLength), (float) (y - halfBreadth), (float) (nextCenter + halfLength), (float) (y + halfBreadth));
            TilePlacement turnLater = makeTile(entry, reversed, (direction * rowStep) + nextEdge, y, nextRowY, direction, breadth, length);
            // After the first turn, a double that can turn turns now if the next tile would not
            // fit straight on or could not turn one step later.
            boolean turnEarly = isDouble && turns > 0 && canTurn && (!fitsInside(nextBounds, width) || !fitsInside(turnLater.bounds(), width));
            if (canPlace && !turnEarly) {
                afterTurn = false;
                edge = nextEdge;
            } else {
                if (!canTurn) {
                    // When the tile can neither go straight nor turn, the arm stops; callers
                    // detect unplaced entries by comparing list sizes.
                    break;
                }
                // The new edge is the near side of the upright turn tile, and the direction flips
                // for the next row.
                edge = turnHere.x - ((direction * breadth) / 2.0d);
                turns++;
                direction = -direction;
                placement = turnHere;
                y = nextRowY;
                afterTurn = true;
            }
            // Any collision also stops the arm rather than skipping the tile, because the chain
            // has to stay continuous.
            if (overlaps(placement.bounds(), start.bounds())) {
                break;
            }
            boolean collides = false;
            for (Object other : placed) {
                if (overlaps(placement.bounds(), ((TilePlacement) other).bounds())) {
                    collides = true;
                }
            }
            if (collides) {
                break;
            }
            placed.add(placement);
        }
        return placed;
    }

    // Tile standing upright between the current row and the next one.
    public static TilePlacement makeTile(JSONObject entry, boolean reversed, double edge, double y, double nextRowY, double direction, double breadth, double length) {
        // The turn tile's centre x is half a breadth plus 8 beyond the edge, and its y is halfway
        // between the two rows.
        double angle = reversed ? 270.0d : 90.0d;
        return new TilePlacement((((breadth / 2.0d) + 8.0d) * direction) + edge, (y + nextRowY) / 2.0d, angle, length, reversed ? entry.optInt("right") : entry.optInt("left"), reversed ? entry.optInt("left") : entry.optInt("right"));
    }

    public static boolean fitsInside(RectF bounds, double width) {
        // Keeps a 4-unit margin on every side of a space that is width wide and 4096 tall.
        return bounds.left >= 4.0f && bounds.right <= width - 4.0d && bounds.top >= 4.0f && bounds.bottom <= 4092.0f;
    }

    public static boolean overlaps(RectF first, RectF second) {
        // Overlap is strict, with a 0.001 tolerance, so tiles that only touch edge to edge do not
        // count as overlapping.
        return first.left < second.right - 0.001d && first.right > second.left + 0.001d && first.top < second.bottom - 0.001d && first.bottom > second.top + 0.001d;
    }

    /**
     * Returns the start placement first, then the reversed arm, then the forward arm. A shorter
     * list than the input means some tiles did not fit. Passing NaN as tileLength asks for the
     * largest length that fits.
     */
    public static List layoutBoard(ArrayList entries, int firstTileId, double width, double tileLength) {
        if (entries.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        int startIndex = 0;
        // Looks for the entry whose tile id equals firstTileId; if none matches, the first entry
        // becomes the start.
        while (true) {
            if (startIndex >= entries.size()) {
                startIndex = 0;
                break;
            }
            JSONObject tile = ((JSONObject) entries.get(startIndex)).optJSONObject("tile");
            if (tile != null && (tile.optInt("low") * 7) + tile.optInt("high") == firstTileId) {
                break;
            }
            startIndex++;
        }
        JSONObject startEntry = (JSONObject) entries.get(startIndex);
        JSONObject startTile = startEntry.optJSONObject("tile");
        boolean startIsDouble = startTile != null && startTile.optInt("low") == startTile.optInt("high");
        if (Double.isNaN(tileLength)) {
            String cacheKey = width + ":" + startIsDouble;
            Double cached = (Double) tileCache.get(cacheKey);
            if (cached != null) {
                tileLength = cached.doubleValue();
            } else {
                // Probe with a full chain of 27 tiles on each side.
                ArrayList sample = new ArrayList();
                for (int count = 0; count < 27; count++) {
                    sample.add(ApiClient.jsonOf("tile", ApiClient.jsonOf("low", 0, "high", 1), "left", 0, "right", 1));
                }
                // Length 8 is the fallback if no candidate fits.
                tileLength = 8.0d;
                // Tries lengths from min(56, width / 3, 2048) down to 8 in steps of 1. Width 168
                // starts at 56 and width 120 starts at 40. The first length for which both 27-tile
                // arms fit is kept.
                for (double candidate = Math.min(56.0d, Math.min(width / 3.0d, 2048.0d)); candidate >= 8.0d; candidate -= 1.0d) {
                    TilePlacement probe = new TilePlacement(width / 2.0d, 2048.0d, startIsDouble ? 90.0d : 0.0d, candidate, 6, 6);
                    if (fitsInside(probe.bounds(), width) && layoutSide(sample, true, probe, width).size() == 27 && layoutSide(sample, false, probe, width).size() == 27) {
                        if (tileCache.size() > 32) {
                            tileCache.clear();
                        }
                        tileCache.put(cacheKey, Double.valueOf(candidate));
                        tileLength = candidate;
                        break;
                    }
                }
            }
        }
        TilePlacement startPlacement = new TilePlacement(width / 2.0d, 2048.0d, startIsDouble ? 90.0d : 0.0d, tileLength, startEntry.optInt("left"), startEntry.optInt("right"));
        ArrayList placements = new ArrayList();
        placements.add(startPlacement);
        // Entries before the start are reversed so the reversed arm walks outward from the opening
        // tile.
        ArrayList before = new ArrayList(entries.subList(0, startIndex));
        Collections.reverse(before);
        placements.addAll(layoutSide(before, true, startPlacement, width));
        placements.addAll(layoutSide(entries.subList(startIndex + 1, entries.size()), false, startPlacement, width));
        return placements;
    }

    public final void setBoard(JSONObject state) {
        // A null state empties the board and the layout.
        if (state == null) {
            this.board = null;
            this.tiles = Collections.EMPTY_LIST;
            this.boardKey = "";
            invalidate();
            return;
        }
        this.roundId = state.optString("roundID");
        this.board = state.optJSONArray("board");
        this.firstTileId = state.optInt("firstTileID", -1);
        // The key combines the round id, the first tile id and the board's JSON text. Only a
        // change in the key zeroes boardWidth, so repeated calls with the same state keep the
        // existing layout.
        String key = this.roundId + ":" + this.firstTileId + ":" + this.board;
        if (!key.equals(this.boardKey)) {
            this.boardKey = key;
            this.boardWidth = 0;
            invalidate();
        }
        StringBuilder description = new StringBuilder("Pedras na mesa. ");
        if (this.board != null) {
            for (int index = 0; index < this.board.length(); index++) {
                JSONObject entry = this.board.optJSONObject(index);
                if (entry != null) {
                    JSONObject tile = entry.optJSONObject("tile");
                    if (tile != null) {
                        // The opening tile is flagged in the accessibility text.
                        description.append((tile.optInt("low") * 7) + tile.optInt("high") == this.firstTileId ? "Saída destacada: " : "");
                        description.append(entry.optInt("left"));
                        description.append(" e ");
                        description.append(entry.optInt("right"));
                        description.append(". ");
                    }
                }
            }
        }
        setContentDescription(description.toString());
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        JSONArray currentBoard = this.board;
        if (currentBoard == null || currentBoard.length() == 0 || getWidth() == 0) {
            return;
        }
        double density = getResources().getDisplayMetrics().density;
        // Layout is rebuilt only when the view's size differs from the size it was built for.
        if (getWidth() > 0 && getHeight() > 0 && (this.boardWidth != getWidth() || this.boardHeight != getHeight())) {
            ValueRange valueRange;
            // Width and height are converted to dp, the unit the layout works in.
            double width = (double) getWidth() / getResources().getDisplayMetrics().density;
            double height = (double) getHeight() / getResources().getDisplayMetrics().density;
            JSONArray entriesArray = this.board;
            if (entriesArray == null || entriesArray.length() == 0) {
                valueRange = new ValueRange(Collections.EMPTY_LIST, 1.0d, width);
            } else {
                ArrayList entries = new ArrayList();
                for (int index = 0; index < this.board.length(); index++) {
                    if (this.board.optJSONObject(index) != null) {
                        entries.add(this.board.optJSONObject(index));
                    }
                }
                // The layout space is 36 dp wider than the view, with a minimum of 168.
                double layoutWidth = Math.max(168.0d, width + 36.0d);
                // The default length of 56 is tried first. Only when tiles are left over does the
                // second call use the cached or probed largest fitting length.
                List layout = layoutBoard(entries, this.firstTileId, layoutWidth, 56.0d);
                if (layout.size() != entries.size()) {
                    layout = layoutBoard(entries, this.firstTileId, layoutWidth, Double.NaN);
                }
                if (layout.size() != entries.size()) {
                    throw new IllegalStateException("Não foi possível acomodar as pedras no tabuleiro.");
                }
                double spread = 0.0d;
                for (Object item : layout) {
                    RectF bounds = ((TilePlacement) item).bounds();
                    // Distance of the tile's farthest edge from the layout centre, taken
                    // separately for each axis.
                    double horizontal = Math.max(Math.abs(bounds.left - (layoutWidth / 2.0d)), Math.abs(bounds.right - (layoutWidth / 2.0d)));
                    double vertical = Math.max(Math.abs(bounds.top - 2048.0d), Math.abs(bounds.bottom - 2048.0d));
                    // Spread is the largest elliptical distance, relative to half the view minus 8
                    // dp per axis. Example: 150 units horizontally in a 200 dp wide view gives 150
                    // / 92, about 1.63.
                    spread = Math.max(spread, Math.hypot(horizontal / Math.max(1.0d, (width / 2.0d) - 8.0d), vertical / Math.max(1.0d, (height / 2.0d) - 8.0d)));
                }
                // The 0.98 leaves a small margin: a spread of 1.63 gives a fit of about 0.6.
                double fitScale = spread > 0.0d ? Math.min(1.0d, 0.98d / spread) : 1.0d;
                double scale = fitScale;
                // Snap to the largest preset zoom step that still fits.
                for (double step : new double[]{1.0d, 0.75d, 0.65d, 0.5d, 0.35d, 0.22d, 0.15d, 0.1d, 0.07d, 0.05d}) {
                    // With a fit of 0.6 the first step at or below it is 0.5. Below 0.05, no step
                    // matches and scale stays at the raw fit.
                    if (step <= fitScale) {
                        scale = step;
                        break;
                    }
                }
                valueRange = new ValueRange(layout, scale, layoutWidth);
            }
            this.tiles = valueRange.tiles;
            this.tileScale = valueRange.scale;
            this.layoutWidth = valueRange.layoutWidth;
            this.boardWidth = getWidth();
            this.boardHeight = getHeight();
        }
        for (Object item : this.tiles) {
            TilePlacement tilePlacement = (TilePlacement) item;
            canvas.save();
            // Maps virtual coordinates around the layout center (layoutWidth / 2, 2048) to pixels
            // around the view center.
            canvas.translate((float) (((tilePlacement.x - (this.layoutWidth / 2.0d)) * density * this.tileScale) + (getWidth() / 2.0d)), (float) (((tilePlacement.y - 2048.0d) * density * this.tileScale) + (getHeight() / 2.0d)));
            // drawTile gets a rectangle taller than it is wide, so angle 90 (upright) needs no
            // rotation while angles 0 and 180 lie flat.
            canvas.rotate((float) (tilePlacement.angle - 90.0d));
            double length = tilePlacement.length;
            // The width is 0.53 of the length, matching the breadth used in layout.
            float halfWidth = (float) (0.53d * length * density * this.tileScale / 2.0d);
            float halfHeight = (float) (length * density * this.tileScale / 2.0d);
            TableSeatView.drawTile(canvas, new RectF(-halfWidth, -halfHeight, halfWidth, halfHeight), tilePlacement.left, tilePlacement.right, false);
            canvas.restore();
        }
    }
}
