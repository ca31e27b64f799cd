/*
 * Draws a club banner: a dark diagonal gradient, then either a cover bitmap that fills the view,
 * or a striped background with a rounded emblem showing the first two letters of the club name.
 * The constructor reads the style from the club JSON's "cover" object, defaulting to "imperial",
 * and setStyle loads the matching bundled image through the shared coverCache. For "photo" covers
 * it first looks up the cache under "clubId:revision". On a miss it hands a BackgroundActionTask
 * to the API executor, with a RoundProofVerifier that gets the cache key and the revision
 * counter's value at request time. setStyle increments that counter on every call.
 */
package app.club;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.galronor.app.R;

import org.json.JSONObject;

import app.dispatch.RoundProofVerifier;

public final class ClubCoverView extends View {
    /**
     * Static, so one decoded image is reused by every cover view in the process; the first
     * argument is 8 * 1024 * 1024 = 8,388,608.
     */
    public static final BitmapCache coverCache = new BitmapCache(8 * 1024 * 1024, 2);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final String clubName;
    public Bitmap cover;
    /**
     * Counter, not the cover's revision string; setStyle increments it on each call, so it is at
     * least 1 once construction reaches the photo branch.
     */
    public int revision;
    public String style;

    public ClubCoverView(Context context, JSONObject club, ApiClient api) {
        super(context);
        clubName = club.optString("name");
        JSONObject coverInfo = club.optJSONObject("cover");
        // A missing "cover" object or a missing "style" key both give "imperial".
        style = coverInfo == null ? "imperial" : coverInfo.optString("style", "imperial");
        // Runs before the photo lookup, so the view starts with the style's bundled image, or the
        // emblem for "monogram", while a photo is requested.
        setStyle(style);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (coverInfo != null && "photo".equals(coverInfo.optString("kind")) && api != null) {
            String clubId = club.optString("id");
            // This local string shadows the int field; it is the revision text from the JSON.
            String revision = coverInfo.optString("revision");
            // For id "42" and revision "7" the key is "42:7", so a new revision never hits an
            // older cached photo.
            String cacheKey = clubId + ":" + revision;
            Bitmap cached = coverCache.get(cacheKey);
            if (cached != null) {
                cover = cached;
                // A cache hit replaces the bundled image and skips the network request entirely.
                return;
            }
            int request = this.revision;
            RoundProofVerifier callback = new RoundProofVerifier(this, request, cacheKey, 4);
            // With a closed client no task is queued and the bundled image stays in place.
            if (!api.closed) {
                String sessionToken = api.authToken;
                api.executor.execute(new BackgroundActionTask(api, clubId, revision, sessionToken, callback));
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions. An image narrower or shorter
     * than 32 px, or wider or taller than 1280 px, gives null; for example, 1600x900 is rejected
     * rather than downsampled.
     */
    public static Bitmap decodeCover(byte[] bytes) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth < 32 || bounds.outHeight < 32
                || bounds.outWidth > 1280 || bounds.outHeight > 1280) return null;
        bounds.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
    }

    /**
     * Each call clears cover first, so "monogram" leaves it null and onDraw draws the emblem.
     * "manaus" picks the city drawable, and any other value the imperial one. Bundled images are
     * cached under "resource:" plus the resource id.
     */
    public final void setStyle(String newStyle) {
        revision++;
        style = newStyle;
        cover = null;
        if (!"monogram".equals(newStyle)) {
            int imageRes = "manaus".equals(newStyle) ? R.drawable.club_manaus_city : R.drawable.club_imperial;
            String cacheKey = "resource:" + imageRes;
            cover = coverCache.get(cacheKey);
            if (cover == null) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), imageRes, bounds);
                bounds.inSampleSize = 1;
                // Doubles the sample size until the longest side fits in 1280 px; a 3000 px side
                // tries 3000, then 1500, then stops at 4, giving 750 px.
                while (Math.max(bounds.outWidth, bounds.outHeight) / bounds.inSampleSize > 1280) {
                    bounds.inSampleSize *= 2;
                }
                bounds.inJustDecodeBounds = false;
                cover = BitmapFactory.decodeResource(getResources(), imageRes, bounds);
                // Only a successful decode is cached, so a failed one is retried on the next call.
                if (cover != null) coverCache.put(cacheKey, cover);
            }
        }
        invalidate();
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth(), height = getHeight();
        // The gradient runs corner to corner, from top-left to bottom-right, and is rebuilt each
        // draw so it follows the current size.
        paint.setShader(new android.graphics.LinearGradient(0, 0, width, height,
                new int[]{0xFF56505A, 0xFF242129, 0xFF14151A}, null, android.graphics.Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        // Cleared so the later bitmap and emblem drawing are not tinted by the gradient.
        paint.setShader(null);
        if (cover != null) {
            // Center-crop scale: the larger ratio covers both sides. For a 1000x400 view and a
            // 500x500 bitmap, max(2, 0.8) = 2 gives 1000x1000.
            float scale = Math.max(width / cover.getWidth(), height / cover.getHeight());
            float scaledHeight = cover.getHeight() * scale, scaledWidth = cover.getWidth() * scale;
            float anchor = "manaus".equals(style) ? 0.43f : 0.40f;
            // Puts the anchor fraction of the image at the view's vertical middle; continuing the
            // example, 1000 * 0.40 - 200 = 200.
            float desiredTop = scaledHeight * anchor - height / 2f;
            // Clamped to 0..(scaledHeight - height), here 0..600, so no gap shows above or below;
            // 200 draws the image from y -200 to 800.
            float offset = Math.max(0f, Math.min(scaledHeight - height, desiredTop));
            canvas.drawBitmap(cover, new Rect(0, 0, cover.getWidth(), cover.getHeight()),
                    new RectF((width - scaledWidth) / 2f, -offset,
                            (width + scaledWidth) / 2f, scaledHeight - offset), paint);
            return;
        }
        // Faint gold diagonal stripes at 45 degrees, every 30 dp. Starting at -height makes the
        // lines also cover the bottom-left corner.
        paint.setColor(0x1AE1B148);
        paint.setStrokeWidth(1f);
        float spacing = 30f * getResources().getDisplayMetrics().density;
        for (float x = -height; x < width + height; x += spacing) {
            canvas.drawLine(x, 0, x + height, height, paint);
        }
        // The emblem is the smaller of 36% of the width and 60% of the height, centered slightly
        // above the middle at 42% of the height.
        float emblemSize = Math.min(width * 0.36f, height * 0.60f);
        float centerX = width / 2f, centerY = height * 0.42f;
        paint.setColor(0xFF242129);
        canvas.drawRoundRect(new RectF(centerX - emblemSize / 2f, centerY - emblemSize / 2f,
                centerX + emblemSize / 2f, centerY + emblemSize / 2f),
                emblemSize * 0.20f, emblemSize * 0.20f, paint);
        paint.setColor(0xFFE1B148);
        // The same rounded rect is drawn again as a 2 px gold outline over the dark fill.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        canvas.drawRoundRect(new RectF(centerX - emblemSize / 2f, centerY - emblemSize / 2f,
                centerX + emblemSize / 2f, centerY + emblemSize / 2f),
                emblemSize * 0.20f, emblemSize * 0.20f, paint);
        // Restored to FILL because the paint is reused, and the next draw's emblem fill depends on
        // it.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(android.graphics.Typeface.create("serif", android.graphics.Typeface.BOLD));
        paint.setTextSize(emblemSize * 0.29f);
        // Takes at most two characters, so an empty name draws nothing. Locale.ROOT keeps the
        // uppercasing the same on every device. The baseline sits 10% of the emblem below center.
        canvas.drawText(clubName.substring(0, Math.min(2, clubName.length())).toUpperCase(java.util.Locale.ROOT),
                centerX, centerY + emblemSize * 0.10f, paint);
    }
}
