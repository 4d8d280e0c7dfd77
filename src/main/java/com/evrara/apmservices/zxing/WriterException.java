/*
 * Marker exception with no fields of its own; serialVersionUID fixes its serialized form.
 */
package com.evrara.apmservices.zxing;

/**
 * Barcode encoding error. Unchecked, unlike zxing's own WriterException, because
 * BarcodeWriter.encode declares nothing.
 */
public final class WriterException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
}
