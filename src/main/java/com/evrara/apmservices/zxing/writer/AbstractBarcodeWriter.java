package com.evrara.apmservices.zxing.writer;

import com.google.zxing.BarcodeFormat;
import com.evrara.apmservices.zxing.BarcodeWriter;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public abstract class AbstractBarcodeWriter implements BarcodeWriter {

    /**
     * Quiet-zone width in modules; a MARGIN hint overrides it.
     */
    public int getDefaultMargin() {
        return 10;
    }

    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width,
                            int height,
                            Map<EncodeHintType,?> hints)
    {
        // Empty contents are rejected before encodeContents runs.
        if (contents.length() == 0)
            throw new IllegalArgumentException("Found empty contents");

        // Zero is allowed: renderMatrix then uses the minimum width and a height of 1.
        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Negative size is not allowed. Input: "
                    + width + 'x' + height);

        int sidesMargin = getDefaultMargin();
        if (hints != null) {
            // The MARGIN value must be an Integer; any other type throws ClassCastException.
            Integer sidesMarginInt = (Integer) hints.get(EncodeHintType.MARGIN);
            if (sidesMarginInt != null)
                sidesMargin = sidesMarginInt;
        }
        boolean[] code = encodeContents(contents);
        return renderMatrix(code, width, height, sidesMargin);
    }

    public abstract boolean[] encodeContents(String contents);

    /**
     * Renders a line of a filled rectangles.
     */
    private static BitMatrix renderMatrix(boolean[] code, int width, int height, int sidesMargin)
    {
        // Adds left and right side margins
        int inputWidth = code.length;
        // The margin is added once to the total width; the centering padding below splits it, and
        // any extra width, between both sides.
        int fullWidth = inputWidth + sidesMargin;
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);

        // Integer scale, at least 1 since outputWidth >= fullWidth. E.g. 68 modules, margin 10,
        // width 400: fullWidth 78, multiple 5, leftPadding (400 - 340) / 2 = 30.
        int multiple = outputWidth / fullWidth;
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        // Each black module becomes a full-height block that is multiple pixels wide; white
        // modules stay unset.
        for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple)
        {
            if (code[inputX])
                output.setRegion(outputX,0,multiple,outputHeight);

        }
        return output;
    }

    /**
     * @param target encode black/white pattern into this array
     * @param pos position to start encoding at in <code>target</code>
     * @param pattern lengths of black/white runs to encode
     * @param startColor starting color - false for white, true for black
     * @return the number of elements added to target.
     */
    protected static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor)
    {
        // Runs alternate color starting with startColor. target must have room for the sum of the
        // pattern, or the write throws ArrayIndexOutOfBoundsException.
        boolean color = startColor;
        int numAdded = 0;
        for (int len : pattern)
        {
            for (int j = 0; j < len; j++)
            {
                target[pos++] = color;
            }
            numAdded += len;
            color = !color; // flip color after each segment
        }
        return numAdded;
    }
}
