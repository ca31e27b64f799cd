/*
 * Custom view that draws a player's round avatar. It paints a colored disc, then a photo, a cell
 * of a shared avatar sheet or the name's initial, clipped to a circle, with a VIP frame or plain
 * ring on top and an optional countdown arc. The constructor reads the player JSON, decodes the
 * sheet once into a static field and takes the VIP frame from the static cache. It also starts an
 * asynchronous photo download that is shared per URL across all views. The download completes into
 * a consumer that holds the view only weakly.
 */
package app.club;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.galronor.app.R;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.dispatch.ActionTask;

public final class PlayerAvatarView extends View {
    /**
     * Two worker threads shared by every avatar view for photo downloads.
     */
    public static final ExecutorService loader = Executors.newFixedThreadPool(2);
    /**
     * Shared bitmap cache, keyed by photo URL or by "resource:" plus a drawable id, built with an
     * 8 MiB size argument.
     */
    public static final BitmapCache bitmapCache = new BitmapCache(8 * 1024 * 1024, 0);
    /**
     * Holds one in-flight future per URL. It is guarded by synchronizing on the map itself.
     */
    public static final HashMap pendingLoads = new HashMap();
    /**
     * Read as a millisecond timestamp per URL. A photo is requested only when more than 60000 ms
     * have passed since that time, and a missing entry counts as 0.
     */
    public static final ConcurrentHashMap lastAttempt = new ConcurrentHashMap();
    /**
     * Decoded by the first view constructed while it is null, then shared by all later views.
     */
    public static Bitmap avatarSheet;
    public final Paint paint;
    public final String playerName;
    public final int avatarIndex;
    public final String vipTier;
    public Bitmap photo;
    public Bitmap vipFrame;
    public boolean showCountdown;
    /**
     * A value of 30 or more fills the whole arc, and 10 or less switches the arc's color.
     */
    public long countdown;

    public PlayerAvatarView(Context context, JSONObject player, int seat) {
        super(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Without an "avatar" key, the seat number becomes the sheet index. Indices outside 0 to 3
        // fall back to the initial in onDraw.
        this.avatarIndex = player.optInt("avatar", seat);
        this.playerName = player.optString("name");
        // Non-VIP players get an empty tier, which skips the frame lookup. A VIP without a tier
        // uses "gold".
        this.vipTier = player.optBoolean("vip") ? player.optString("vipTier", "gold") : "";
        if (avatarSheet == null) {
            // Downsample the avatar sheet until it is at most 1024 px wide.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.player_avatars, bounds);
            bounds.inSampleSize = 1;
            // Doubles the sample size until the scaled width fits. For example, width 3000 tries 1
            // (3000), then 2 (1500), then 4 (750), and stops with inSampleSize 4.
            while (true) {
                int w = bounds.outWidth;
                int s = bounds.inSampleSize;
                if (w / s <= 1024) break;
                bounds.inSampleSize = s * 2;
            }
            bounds.inJustDecodeBounds = false;
            avatarSheet = BitmapFactory.decodeResource(getResources(), R.drawable.player_avatars, bounds);
        }
        if (!this.vipTier.isEmpty()) {
            // getIdentifier returns 0 when no drawable has that name, so an unknown tier leaves no
            // frame and the plain ring is drawn instead.
            int frameId = getResources().getIdentifier("vip_frame_" + this.vipTier, "drawable", context.getPackageName());
            if (frameId != 0) {
                String frameKey = "resource:" + frameId;
                Bitmap cachedFrame = (Bitmap) bitmapCache.get(frameKey);
                this.vipFrame = cachedFrame;
                if (cachedFrame == null) {
                    Bitmap loadedFrame = BitmapFactory.decodeResource(getResources(), frameId);
                    this.vipFrame = loadedFrame;
                    // A failed decode is not cached, so a later view tries again.
                    if (loadedFrame != null) bitmapCache.put(frameKey, loadedFrame);
                }
            }
        }
        String url = player.optString("photoURL", "");
        // Load the photo unless it is cached or a load was attempted within the last minute.
        if (isAllowedPhotoUrl(url) && (this.photo = (Bitmap) bitmapCache.get(url)) == null && System.currentTimeMillis() - ((Long) lastAttempt.getOrDefault(url, 0L)).longValue() > 60000) {
            CompletableFuture future;
            // Checking and inserting under one lock means only the first view for a URL queues the
            // download; later views attach to the same future.
            synchronized (pendingLoads) {
                future = (CompletableFuture) pendingLoads.get(url);
                if (future == null) {
                    future = new CompletableFuture();
                    pendingLoads.put(url, future);
                    loader.execute(new ActionTask(url, 21, future));
                }
            }
            // The weak reference lets a discarded view be garbage-collected before its download
            // finishes.
            WeakReference weakView = new WeakReference(this);
            future.thenAccept(new ValueConsumer(2, weakView));
        }
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    // Only plain HTTPS photo URLs from the allowed hosts are loaded.
    public static boolean isAllowedPhotoUrl(String value) {
        try {
            URL url = new URL(value);
            // Rejects anything that is not https, and any URL with user info, an explicit port
            // (even 443), a fragment or more than 2048 characters.
            if (!"https".equals(url.getProtocol()) || url.getUserInfo() != null || url.getPort() != -1 || url.getRef() != null || value.length() > 2048) return false;
            String host = url.getHost();
            // Hosts such as lh3.googleusercontent.com or lh5.ggpht.com pass with any path and
            // query. The only other accepted host allows just four fixed paths and no query.
            if (!host.matches("lh[0-9]+\\.(googleusercontent\\.com|ggpht\\.com)")) {
                if (!url.getHost().equals("assets.example") || url.getQuery() != null) return false;
                if (!url.getPath().matches("/bot-portraits/(alpha|bravo|charlie|delta)-v1\\.jpg")) return false;
            }
            return true;
        } catch (Exception ignored) {
            // Strings that cannot be parsed make the URL constructor throw, so they are rejected.
            return false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(this.getWidth(), this.getHeight());
        float cx = this.getWidth() / 2.0f;
        float cy = this.getHeight() / 2.0f;
        // The radius is 0.42 of the smaller side, leaving room for the countdown arc at 0.475. For
        // example, 100 px gives radius 42 and arc radius 47.5.
        float radius = size * 0.42f;
        // ARGB color ints chosen per avatar index; any index other than 1, 2 or 3 uses the last
        // color.
        int fillColor = this.avatarIndex == 3 ? -6917831 : (this.avatarIndex == 1 ? -9865634 : (this.avatarIndex == 2 ? -4092348 : -7904963));
        this.paint.setColor(fillColor);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, radius, this.paint);
        // The canvas is saved before clipping so that restoreToCount later removes the circular
        // clip before the frame and arc are drawn.
        int save = canvas.save();
        Path circle = new Path();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(circle);
        RectF dst = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        if (this.photo != null) {
            // Center-crops to a square. For example, a 200x100 photo uses the source rectangle
            // from x 50 to 150, full height.
            int cropSize = Math.min(this.photo.getWidth(), this.photo.getHeight());
            int left = (this.photo.getWidth() - cropSize) / 2;
            int top = (this.photo.getHeight() - cropSize) / 2;
            canvas.drawBitmap(this.photo, new Rect(left, top, left + cropSize, top + cropSize), dst, this.paint);
        } else if (avatarSheet != null && this.avatarIndex >= 0 && this.avatarIndex < 4) {
            // The sheet is a 2x2 grid of avatars.
            int cellWidth = avatarSheet.getWidth() / 2;
            int cellHeight = avatarSheet.getHeight() / 2;
            // Cell column is index % 2 and row is index / 2. For example, index 3 is the right
            // column, bottom row.
            canvas.drawBitmap(avatarSheet, new Rect((this.avatarIndex % 2) * cellWidth, (this.avatarIndex / 2) * cellHeight, (1 + (this.avatarIndex % 2)) * cellWidth, (1 + (this.avatarIndex / 2)) * cellHeight), dst, this.paint);
        } else {
            this.paint.setColor(-527897);
            this.paint.setTextAlign(Paint.Align.CENTER);
            this.paint.setTextSize(size * 0.3f);
            // Shows the first character uppercased with Locale.ROOT, or "?" for an empty name. The
            // baseline is moved down by 0.1 of the size to bring the glyph near the center.
            canvas.drawText(this.playerName.isEmpty() ? "?" : this.playerName.substring(0, 1).toUpperCase(Locale.ROOT), cx, cy + size * 0.1f, this.paint);
        }
        canvas.restoreToCount(save);
        if (this.vipFrame != null) {
            float half = size * 0.5f;
            // The frame fills the whole square of side size, which extends past the clipped
            // circle.
            canvas.drawBitmap(this.vipFrame, null, new RectF(cx - half, cy - half, cx + half, cy + half), this.paint);
        } else {
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(size * 0.025f);
            this.paint.setColor(-527897);
            canvas.drawCircle(cx, cy, radius, this.paint);
        }
        if (this.showCountdown) {
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(size * 0.045f);
            this.paint.setStrokeCap(Paint.Cap.ROUND);
            this.paint.setColor(1714431518);
            float arcRadius = size * 0.475f;
            canvas.drawCircle(cx, cy, arcRadius, this.paint);
            this.paint.setColor(this.countdown <= 10 ? -30619 : -1986232);
            // The sweep starts at the top (-90 degrees) and grows clockwise by countdown / 30,
            // capped at 1. For example, a countdown of 15 sweeps 180 degrees.
            canvas.drawArc(new RectF(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius), -90.0f, Math.min(1.0f, ((float) this.countdown) / 30.0f) * 360.0f, false, this.paint);
        }
        // Restores fill style and butt cap on the shared paint after the stroke drawing.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
    }
}
