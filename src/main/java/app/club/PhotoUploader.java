/*
 * Prepares a photo chosen from the device for use as a club cover. upload reads the content URI
 * into memory and shrinks and re-encodes it with compressImage. It then posts back to the main
 * thread, which either reports an unusable image or stores the JPEG bytes and shows the decoded
 * bitmap in the cover view. The uploading and closed flags are shared between that work and the
 * UI: uploading is cleared whenever a result arrives, and closed makes a late result change
 * nothing else.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.Button;

import com.galronor.app.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class PhotoUploader {
    public final Activity activity;
    public final ApiClient api;
    public final JSONObject club;
    public final Runnable uploadListener;
    public ClubCoverView coverView;
    /**
     * JPEG produced by compressImage for the last accepted photo; a failed photo leaves the
     * previous value in place.
     */
    public byte[] imageBytes;
    public boolean saving;
    public boolean uploading;
    public Dialog coverDialog;
    public Button uploadButton;
    public String coverStyle = "imperial";
    
    /**
     * A single worker thread, so submitted tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile so a value written on another thread is seen by the main-thread check before any
     * view is touched.
     */
    public volatile boolean closed;

    public PhotoUploader(final MainActivity activity, final ApiClient apiClient, final JSONObject club, final Runnable clubCallback) {
        this.activity = activity;
        this.api = apiClient;
        this.club = club;
        this.uploadListener = clubCallback;
    }

    // Runs on the executor: reads the picked image, prepares it with compressImage and, back on the
    // main thread, shows it on the cover preview so "Salvar capa" sends it.
    public final void upload(Uri uri) {
        byte[] prepared = null;
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Copies the stream in 16 KB chunks until read returns -1; any exception here or
            // inside compressImage leaves prepared null.
            byte[] chunk = new byte[16384];
            for (int count; (count = input.read(chunk)) != -1; ) buffer.write(chunk, 0, count);
            prepared = compressImage(buffer.toByteArray());
        } catch (Exception ignored) {
        }
        // Copied into a final local so the lambda can capture it.
        final byte[] image = prepared;
        activity.runOnUiThread(() -> {
            // Cleared before the closed check, so the flag resets even when the result is dropped.
            uploading = false;
            // A closed uploader (dialog dismissed) leaves the picked image unused.
            if (closed) return;
            // Re-enabled for both outcomes, a usable image and a rejected one.
            uploadButton.setEnabled(true);
            if (image == null) {
                UiBuilder.showInfoDialog(activity, "Capa do clube", "Não foi possível usar esta imagem. Escolha outra foto.");
                return;
            }
            imageBytes = image;
            // A newer revision makes a cover download still in flight drop its result.
            coverView.revision++;
            // The preview decodes the compressed bytes, so it shows exactly what will be saved.
            coverView.cover = BitmapFactory.decodeByteArray(image, 0, image.length);
            coverView.invalidate();
        });
    }

    // Downsamples the image, applies its EXIF orientation and re-encodes it as a JPEG of at most 512 KB; null on failure.
    public static byte[] compressImage(byte[] bytes) {
        try {
            // Inputs above 31457280 bytes (30 MiB) are refused before any decoding.
            if (bytes.length > 31457280) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass reads the size without allocating pixels; when the data cannot be
            // decoded, outWidth stays -1 and the range check below rejects it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (options.outWidth >= 32 && options.outHeight >= 32 && options.outWidth <= 100000 && options.outHeight <= 100000) {
                options.inSampleSize = 1;
                // Doubles the sample size until the longer side fits within 1280: for a 4000x3000
                // photo the longer side goes 4000, 2000, 1000, so inSampleSize is 4 and the decode
                // is about 1000x750.
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                final Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                if (decoded == null) {
                    return null;
                }
                // Orientation defaults to ORIENTATION_NORMAL (no change) when the tag is missing or unreadable.
                final int orientation = new ExifInterface(new ByteArrayInputStream(bytes)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                final Matrix matrix = new Matrix();
                switch (orientation) {
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
                        matrix.setScale(-1.0f, 1.0f);
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        matrix.setRotate(180.0f);
                        break;
                    }
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
                        matrix.setScale(1.0f, -1.0f);
                        break;
                    }
                    case ExifInterface.ORIENTATION_TRANSPOSE: {
                        matrix.setRotate(90.0f);
                        matrix.postScale(-1.0f, 1.0f);
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        matrix.setRotate(90.0f);
                        break;
                    }
                    case ExifInterface.ORIENTATION_TRANSVERSE: {
                        matrix.setRotate(270.0f);
                        matrix.postScale(-1.0f, 1.0f);
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        matrix.setRotate(270.0f);
                        break;
                    }
                }
                // A normal or unknown orientation keeps the identity matrix and the pixels as
                // decoded. The size check is repeated because downsampling can shrink a thin
                // image: 40x4000 gets inSampleSize 4 and decodes to 10x1000, which is refused.
                final Bitmap oriented = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                if (oriented.getWidth() < 32 || oriented.getHeight() < 32) {
                    return null;
                }
                // Drawn onto a new ARGB_8888 bitmap filled with color -1, so transparent pixels
                // are encoded against that fill, since JPEG stores no alpha.
                final Bitmap flattened = Bitmap.createBitmap(oriented.getWidth(), oriented.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(flattened);
                canvas.drawColor(-1);
                canvas.drawBitmap(oriented, 0.0f, 0.0f, null);
                // Tries falling qualities and returns the first encoding of at most 524288 bytes;
                // if even quality 44 is larger, null is returned.
                final int[] qualities = {86, 72, 58, 44};
                for (int i = 0; i < qualities.length; ++i) {
                    final int quality = qualities[i];
                    final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
                    flattened.compress(Bitmap.CompressFormat.JPEG, quality, encoded);
                    if (encoded.size() <= 524288) {
                        return encoded.toByteArray();
                    }
                }
                return null;
            }
            // Reached when either side falls outside 32 to 100000 pixels.
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
