package zf.tools.toolslibrary.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap scaling, compression and saving.
 */
public class ImageUtils {

    /**
     * Samples the bitmap down by the largest power of two that keeps both sides at least
     * reqWidth and reqHeight (as BitmapFactory's inSampleSize), so its aspect ratio is kept.
     */
    public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (bitmap.getWidth() / (inSampleSize * 2) >= reqWidth && bitmap.getHeight() / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        if (inSampleSize == 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / inSampleSize, bitmap.getHeight() / inSampleSize, true);
    }

    /**
     * Lowers the JPEG quality until the picture takes at most maxKB kilobytes (or quality 10).
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxKB) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKB && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
        return result == null ? bitmap : result;
    }

    /**
     * Saves the bitmap as a JPEG file in dirPath; null when it cannot be written.
     */
    public static File saveBitmapAsFile(String dirPath, String fileName, Bitmap bitmap) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
