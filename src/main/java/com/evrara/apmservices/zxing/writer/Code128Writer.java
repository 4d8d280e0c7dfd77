package com.evrara.apmservices.zxing.writer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * This object render a Code 128 barcode as a {@link BitMatrix}.
 */
public final class Code128Writer extends AbstractBarcodeWriter {
    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width,
                            int height,
                            Map<EncodeHintType,?> hints)
    {
        if (format != BarcodeFormat.CODE_128)
            throw new IllegalArgumentException("Can only encode CODE_128, but got " + format);
        return super.encode(contents, format, width, height, hints);
    }

    @Override
    public boolean[] encodeContents(String contents)
    {
        int length = contents.length();
        // The 1 to 80 limit counts escape characters too.
        if (length < 1 || length > 80)
            throw new IllegalArgumentException(
                    "Contents length should be between 1 and 80 characters, but got " + length);

        for (int i = 0; i < length; i++) {
            char c = contents.charAt(i);
            if (c < ' ' || c > '~') {
                switch (c) {
                    case 241 :
                    case 242 :
                    case 243 :
                    case 244 : continue;
                    default: throw new IllegalArgumentException("Bad character in input: " + c);
                }
            }
        }

        Collection<int[]> patterns = new ArrayList<int[]>(); // temporary storage for patterns
        int checkSum = 0;
        int checkWeight = 1;
        // 0 means no start symbol has been emitted yet.
        int codeSet = 0; // selected code (100 for code B, 99 for code C)
        int position = 0; // position in contents

        while (position < length)
        {
            //Select code to use
            int requiredDigitCount = codeSet == 99 ? 2 : 4;
            int newCodeSet;
            if (isDigitsAt(contents, position, requiredDigitCount))
                newCodeSet = 99;
            else
                newCodeSet = 100;

            //Get the pattern index
            int patternIndex;
            if (newCodeSet == codeSet)
            {
                // Encode the current character
                // The FNC escapes (from '\u00f1' on) take the switch below in code B too.
                if (codeSet == 100 && contents.charAt(position) < '\u00f1')
                {
                    // The code B index is the char's offset from space, e.g. 'A' (65) gives 33.
                    patternIndex = contents.charAt(position) - ' ';
                    position++;
                }
                else
                {
                    // Escapes first, then code C's pairs of digits
                    switch (contents.charAt(position))
                    {
                        case '\u00f1':
                            patternIndex = 102;
                            position++;
                            break;
                        case '\u00f2':
                            patternIndex = 97;
                            position++;
                            break;
                        case '\u00f3':
                            patternIndex = 96;
                            position++;
                            break;
                        case '\u00f4':
                            patternIndex = 100;
                            position++;
                            break;
                        default:
                            // Then handle pairs of digits
                            patternIndex = Integer.parseInt(contents.substring(position, position + 2));
                            position += 2;
                            break;
                    }
                }

            } else {
                // Should we change the current code?
                // Do we have a code set?
                if (codeSet == 0) {
                    // No, we don't have a code set
                    if (newCodeSet == 100)
                        patternIndex = 104;
                    else
                        // Do we have to use code type C?
                        patternIndex = 105;
                } else
                    // Yes, we have a code set
                    patternIndex = newCodeSet;

                // A start code (104 for B, 105 for C) is chosen only while codeSet is still 0;
                // later switches emit 99 or 100 as the symbol. position does not move, so the same
                // character is encoded on the next pass.
                codeSet = newCodeSet;
            }

            // Get the pattern
            patterns.add(Code128Patterns.PATTERNS[patternIndex]);

            // Compute checkSum
            checkSum += patternIndex * checkWeight;
            // The start symbol leaves position at 0 and the weight at 1, so the start code and the
            // first data symbol both weigh 1. E.g. "AB" in code B: 104 + 33*1 + 34*2 = 205, and
            // 205 mod 103 = 102.
            if (position != 0 )
                checkWeight++;
        }

        // Compute and append checksum
        checkSum %= 103;
        // The remainder mod 103 is always an index from 0 to 102.
        patterns.add(Code128Patterns.PATTERNS[checkSum]);

        // Append stop code
        patterns.add(Code128Patterns.PATTERNS[106]);

        // Compute code width
        int codeWidth = 0;
        // Each pattern lists run widths, so their sum is the total module count.
        for (int[] pattern : patterns)
            for (int width : pattern)
                codeWidth += width;

        // Compute result
        boolean[] result = new boolean[codeWidth];
        int pos = 0;
        // Every pattern starts with a bar, so each one is appended starting black.
        for (int[] pattern : patterns)
            pos += appendPattern(result, pos, pattern, true);

        return result;
    }

    private static boolean isDigitsAt(CharSequence sequence, int start, int count)
    {
        int end = start + count;
        int length = sequence.length();
        for (int index = start; index < end && index < length; index++)
        {
            char c = sequence.charAt(index);
            if (c < '0' || c > '9')
            {
                if (c != '\u00f1') // need to skip all FNC1 instances for proper parsing
                {
                    return false;
                }
                else
                {
                    end++;
                }
            }
        }
        return (end <= length); // end > length if we've run out of string
    }

}
