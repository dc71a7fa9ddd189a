/*
 * Formats download counts and file sizes for display, and draws QR codes into bitmaps with ZXing.
 */
package com.quadavan.duowanstore.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QRCodeUtil {

    /**
     * For example 9527 gives "9527次下载" and 123456 gives "12.3万次下载".
     */
    public static String getDownloadCountStr(long downloadNum) {
        if (downloadNum < 10000) {
            return downloadNum + "次下载";
        }
        // Rounded to one decimal, so 99999 gives "10.0万次下载"; Locale.US keeps the decimal point a
        // dot.
        return String.format(Locale.US, "%.1f万次下载", downloadNum / 10000f);
    }

    /**
     * For example 512000 gives "500.0K" and 5242880 gives "5.0M".
     */
    public static String getSizeStr(long appSize) {
        if (appSize < 1024 * 1024) {
            // Below 1 MB the size stays in K, so 1048575 bytes rounds to "1024.0K" rather than
            // switching to M.
            return String.format(Locale.US, "%.1fK", appSize / 1024f);
        }
        return String.format(Locale.US, "%.1fM", appSize / 1024f / 1024f);
    }

    /**
     * A black-on-white QR code of the text, or null when there is no text or it can't be encoded.
     */
    public static Bitmap createQRImage(String text, int width, int height) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A quiet border of one module around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            // One colour int per pixel, row by row: pixel (x, y) sits at y * width + x, so (3, 2)
            // in a 100-wide image is index 203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // ARGB_8888 holds the full colour ints written above.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
