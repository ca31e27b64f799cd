/*
 * LRU cache of bitmaps keyed by string, where sizeMode picks the unit that maxSize is measured in:
 * mode 1 counts kibibytes and every other mode counts bytes.
 */
package app.club;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache<String, Bitmap> {
    public final int sizeMode;

    public BitmapCache(int maxSize, int sizeMode) {
        super(maxSize);
        this.sizeMode = sizeMode;
    }

    @Override
    public final int sizeOf(String key, Bitmap bitmap) {
        int size;
        switch(sizeMode) {
            case 0: {
                size = bitmap.getByteCount();
                return size;
            }
            case 1: {
                // Integer division: a 3000-byte bitmap counts as 2, and one under 1024 bytes
                // counts as 0.
                size = bitmap.getByteCount() / 1024;
                return size;
            }
            case 2: {
                return bitmap.getByteCount();
            }
            default: {
                size = bitmap.getByteCount();
            }
        }
        return size;
    }
}
