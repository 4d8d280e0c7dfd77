/*
 * Single-method contract that turns a string into a zxing BitMatrix for a given BarcodeFormat and
 * size, adjusted by an optional map of EncodeHintType options.
 */
package com.evrara.apmservices.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Encodes contents as a barcode image of at least width x height modules. Bad contents or an
 * unsupported format throw IllegalArgumentException.
 */
public interface BarcodeWriter
{
    BitMatrix encode(String contents,
                     BarcodeFormat format,
                     int width,
                     int height,
                     Map<EncodeHintType,?> hints);
}
