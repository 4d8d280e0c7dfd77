/*
 * Turns text into a Code 128 barcode: encode sends the request to Code128Writer, which is the only
 * format accepted. encodeToBitmap adds a UTF-8 charset hint when the text needs one and encodes
 * it. It then paints each set module black and each unset module white in an ARGB bitmap.
 */
package com.evrara.apmservices.zxing;

import android.graphics.Bitmap;

import com.evrara.apmservices.zxing.writer.Code128Writer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public final class BarcodeEncoder implements BarcodeWriter
{
    /**
     * Any format other than CODE_128 throws IllegalArgumentException before any encoding is done.
     */
    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width,
                            int height,
                            Map<EncodeHintType,?> hints) {

        BarcodeWriter writer;
        switch (format) {
            case CODE_128:
                writer = new Code128Writer();
                break;
            default:
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        return writer.encode(contents, format, width, height, hints);
    }

    /**
     * Returns null for null contents or when encoding throws IllegalArgumentException, for example
     * for empty text, text over 80 characters or a character Code128Writer rejects. The bitmap can
     * be larger than requested.
     */
    public static Bitmap encodeToBitmap(String contents,
                                        BarcodeFormat format,
                                        int widthPx,
                                        int heightPx)
    {
        if (contents == null)
            return null;

        Map<EncodeHintType,Object> hints = null;
        String encoding = charsetHint(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        BarcodeEncoder encoder = new BarcodeEncoder();
        BitMatrix result;
        try
        {
            result = encoder.encode(contents, format, widthPx, heightPx, hints);
        }
        catch (IllegalArgumentException iae)
        {
            // Unsupported format or contents
            return null;
        }
        // The size is read back from the matrix because the writer widens it to at least the code
        // length plus margin and makes it at least 1 pixel high.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            int offset = y * width;
            for (int x = 0; x < width; x++)
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the rows were packed one after another in the pixels
        // array.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" at the first character above 255 and null otherwise, which leaves hints null
     * so the writer uses its defaults.
     */
    private static String charsetHint(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 255)
                return "UTF-8";
        }
        return null;
    }

}
