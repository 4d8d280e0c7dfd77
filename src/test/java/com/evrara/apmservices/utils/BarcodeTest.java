/*
 * Checks ImageHelper.createBarcodeBitmap against Code 128. The first test builds the expected bar
 * and space widths symbol by symbol, then reads the widths back from the middle row of the
 * rendered bitmap and compares the two strings. The other two tests cover a code that starts with
 * FNC1 and a code the symbology cannot carry.
 */
package com.evrara.apmservices.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Real drawing is needed so getPixel sees the bars.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeTest {

    // ISO/IEC 15417 bar/space widths of the symbols "GIFT1234" needs, by symbol value.
    private static final Map<Integer, String> WIDTHS = new HashMap<Integer, String>();
    static {
        WIDTHS.put(104, "211214"); // Start B
        WIDTHS.put(39, "211313");  // G
        WIDTHS.put(41, "231311");  // I
        WIDTHS.put(38, "132311");  // F
        WIDTHS.put(52, "213311");  // T
        WIDTHS.put(99, "113141");  // Code C
        WIDTHS.put(12, "112232");  // 12
        WIDTHS.put(34, "131123");  // 34
        WIDTHS.put(13, "122132");  // check symbol
    }

    @Test
    public void giftCodeReadsBackAsStandardCode128() {
        // Start B, G, I, F, T, then the digits in code C: "12", "34"
        int[] symbols = {104, 39, 41, 38, 52, 99, 12, 34};
        // The check symbol is the start value plus each symbol times its position, mod 103: 104 +
        // 39 + 82 + 114 + 208 + 495 + 72 + 238 = 1352, and 1352 mod 103 = 13.
        int check = symbols[0];
        StringBuilder expected = new StringBuilder(WIDTHS.get(symbols[0]));
        for (int i = 1; i < symbols.length; i++) {
            check += symbols[i] * i;
            expected.append(WIDTHS.get(symbols[i]));
        }
        expected.append(WIDTHS.get(check % 103)).append("2331112"); // check symbol, Stop

        Bitmap bitmap = ImageHelper.createBarcodeBitmap("GIFT1234", 400, 100);
        assertEquals(400, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());

        // Runs of equal colour along the middle row, from the first bar to the last one
        int y = bitmap.getHeight() / 2;
        int first = 0, last = bitmap.getWidth() - 1;
        while (bitmap.getPixel(first, y) != 0xFF000000) first++;
        while (bitmap.getPixel(last, y) != 0xFF000000) last--;
        // Each symbol spans 11 modules and Stop spans 13, so the nine symbols with the check give
        // 99 + 13 = 112 modules; the bar span divided by that is the module width in pixels.
        int modules = 0;
        for (char c : expected.toString().toCharArray()) modules += c - '0';
        int module = (last - first + 1) / modules;
        assertTrue("quiet zone on both sides", first >= module && last < bitmap.getWidth() - module);

        StringBuilder read = new StringBuilder();
        int start = first;
        // x runs one past the last bar so the final run is closed as well; every run must be a
        // whole number of modules, and that number is one digit of the pattern.
        for (int x = first + 1; x <= last + 1; x++) {
            if (x > last || bitmap.getPixel(x, y) != bitmap.getPixel(start, y)) {
                assertEquals(0, (x - start) % module);
                read.append((x - start) / module);
                start = x;
            }
        }
        assertEquals(expected.toString(), read.toString());
    }

    @Test
    public void leadingFnc1ThenLettersGivesABitmap() {
        // A leading FNC1 character is encoded, not refused as text outside the code set.
        assertNotNull(ImageHelper.createBarcodeBitmap("\u00f1GIFT", 400, 100));
    }

    @Test
    public void codeOutsideCode128GivesNoBitmap() {
        // A character Code 128 cannot carry gives null instead of a bitmap.
        assertNull(ImageHelper.createBarcodeBitmap("GIFT-\u00e9", 400, 100));
    }
}
