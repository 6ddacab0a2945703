/*
 * Copies an image file either byte for byte or by decoding it, shrinking it to fit a box with its
 * aspect ratio kept, and re-encoding it as JPEG at quality 90. Both paths hold the whole result in
 * memory before dest is opened, which is what lets src and dest be the same file.
 */
package com.myandroid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quamevex.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Copies src to dest; with needCompress the image is scaled down to fit maxW x maxH and
     * written as JPEG. src and dest may be the same file.
     */
    public static boolean copyImage(String src, String dest, boolean needCompress, float maxW, float maxH) {
        try {
            if (!needCompress) {
                byte[] data = HttpUtils.readAll(new FileInputStream(src));
                writeFile(dest, data);
                return true;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(src);
            // decodeFile gives null when the file cannot be decoded as an image.
            if (bitmap == null) {
                return false;
            }
            // The scale is capped at 1, so small images are never enlarged; for example, 4000x3000
            // into a 1280x1280 box gives min(0.32, 0.4267) = 0.32, which makes 1280x960.
            float scale = Math.min(1.0f, Math.min(maxW / bitmap.getWidth(), maxH / bitmap.getHeight()));
            if (scale < 1.0f) {
                // Math.max(1, …) keeps each side at least one pixel when a very thin image would
                // round to zero.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            writeFile(dest, out.toByteArray());
            return true;
        } catch (IOException e) {
            Log.e("ImageUtils", "copy " + src + " to " + dest + " failed: " + e);
            return false;
        }
    }

    private static void writeFile(String path, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
