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

/**
 * Holds state for choosing and uploading a photo. The single-thread executor runs submitted work
 * one task at a time.
 */
public final class PhotoUploader {
    public final Activity activity;
    public final ApiClient api;
    public final JSONObject payload;
    public final Runnable uploadListener;
    public ClubCoverView photoCallback;
    public byte[] imageBytes;
    public boolean hasImage;
    public boolean uploading;
    public Dialog progressDialog;
    public Button uploadButton;
    public String units = "imperial";
    
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean busy;

    public PhotoUploader(final MainActivity activity, final ApiClient apiClient, final JSONObject payload, final Runnable clubCallback) {
        this.activity = activity;
        this.api = apiClient;
        this.payload = payload;
        this.uploadListener = clubCallback;
    }

    // Runs on the executor: reads the picked image, prepares it with compressImage and, back on the
    // main thread, shows it on the cover preview so "Salvar capa" sends it.
    public final void upload(Uri uri) {
        byte[] prepared = null;
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] chunk = new byte[16384];
            for (int count; (count = input.read(chunk)) != -1; ) read.write(chunk, 0, count);
            prepared = compressImage(read.toByteArray());
        } catch (Exception ignored) {
        }
        final byte[] image = prepared;
        activity.runOnUiThread(() -> {
            uploading = false;
            // A closed uploader (dialog dismissed) leaves the picked image unused.
            if (busy) return;
            uploadButton.setEnabled(true);
            if (image == null) {
                UiBuilder.showInfoDialog(activity, "Capa do clube", "Não foi possível usar esta imagem. Escolha outra foto.");
                return;
            }
            imageBytes = image;
            // A newer revision makes a cover download still in flight drop its result.
            photoCallback.revision++;
            photoCallback.cover = BitmapFactory.decodeByteArray(image, 0, image.length);
            photoCallback.invalidate();
        });
    }

    // Downsamples the image, applies its EXIF orientation and re-encodes it as a JPEG of at most 512 KB; null on failure.
    public static byte[] compressImage(byte[] bytes) {
        try {
            // Rejects input over 30 MiB (30 × 1024 × 1024 bytes) before any decoding.
            if (bytes.length > 31457280) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Images under 32 or over 100000 pixels on either side are refused.
            if (options.outWidth >= 32 && options.outHeight >= 32 && options.outWidth <= 100000 && options.outHeight <= 100000) {
                options.inSampleSize = 1;
                // Doubles the sample size until the longer side fits 1280, using integer division.
                // For 4000×3000 this gives 4000, then 2000, then 1000, so inSampleSize is 4 and
                // the image decodes at about 1000×750.
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                final Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                if (decodeByteArray == null) {
                    return null;
                }
                // Orientation defaults to 1 (no change) when the tag is missing or unreadable.
                final int n = new ExifInterface(new ByteArrayInputStream(bytes)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                final Matrix matrix = new Matrix();
                // Values 2–8 follow the EXIF Orientation codes; 1 or any other value keeps the
                // identity matrix.
                switch (n) {
                    case 2: {
                        matrix.setScale(-1.0f, 1.0f);
                        break;
                    }
                    case 3: {
                        matrix.setRotate(180.0f);
                        break;
                    }
                    case 4: {
                        matrix.setScale(1.0f, -1.0f);
                        break;
                    }
                    case 5: {
                        matrix.setRotate(90.0f);
                        matrix.postScale(-1.0f, 1.0f);
                        break;
                    }
                    case 6: {
                        matrix.setRotate(90.0f);
                        break;
                    }
                    case 7: {
                        matrix.setRotate(270.0f);
                        matrix.postScale(-1.0f, 1.0f);
                        break;
                    }
                    case 8: {
                        matrix.setRotate(270.0f);
                        break;
                    }
                }
                final Bitmap bitmap = Bitmap.createBitmap(decodeByteArray, 0, 0, decodeByteArray.getWidth(), decodeByteArray.getHeight(), matrix, true);
                // Also rejects results that end up too small after the transform.
                if (bitmap.getWidth() < 32 || bitmap.getHeight() < 32) {
                    return null;
                }
                final Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap2);
                // -1 is opaque white. Painting it first keeps transparent pixels from turning
                // black in the alpha-less JPEG.
                canvas.drawColor(-1);
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                final int[] array;
                final int length = (array = new int[]{86, 72, 58, 44}).length;
                // Tries falling quality levels and returns the first encoding of at most 524288
                // bytes (512 KB). If even quality 44 is larger, the image is refused.
                for (int i = 0; i < length; ++i) {
                    final int n2 = array[i];
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, n2, byteArrayOutputStream);
                    if (byteArrayOutputStream.size() <= 524288) {
                        bytes = byteArrayOutputStream.toByteArray();
                        return bytes;
                    }
                }
                return null;
            }
            return null;
        } catch (Exception ex2) {
            return null;
        }
    }
}
