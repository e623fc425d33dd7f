/*
 * Supplies the frame decoding for QRCodeView with a ZXing MultiFormatReader. setType builds the
 * reader's hints from a BarcodeType, and the constructor starts with HIGH_FREQUENCY. processData
 * runs on the decoder thread while setType may be called from the main thread, so both lock on the
 * reader. Each frame is tried first with HybridBinarizer and then with GlobalHistogramBinarizer
 * before it counts as holding no code.
 */
package com.zalmevik.hiclass.util.camera.decode;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/** The scan view that decodes with ZXing, limited to the formats of a {@link BarcodeType}. */
public class ZXingView extends QRCodeView {

    /**
     * One reader serves every frame; it is also the lock between setType and processData.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with QR, UPC-A, EAN-13 and Code 128.
        setType(BarcodeType.HIGH_FREQUENCY, null);
    }

    /** Chooses the formats to look for; CUSTOM uses the given hints as they are. */
    public void setType(BarcodeType type, Map<DecodeHintType, Object> hints) {
        // A fresh map each call, so new hints fully replace the previous ones.
        Map<DecodeHintType, Object> h = new EnumMap<>(DecodeHintType.class);
        // CUSTOM with null hints falls to the else branch: formatsOf returns null for it, so every
        // format is searched with TRY_HARDER and UTF-8.
        if (type == BarcodeType.CUSTOM && hints != null) {
            h.putAll(hints);
        } else {
            Collection<BarcodeFormat> formats = formatsOf(type);
            if (formats != null) {
                h.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            }
            // TRY_HARDER makes ZXing search more thoroughly at the cost of speed.
            h.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            h.put(DecodeHintType.CHARACTER_SET, "utf-8");
        }
        synchronized (mReader) {
            mReader.setHints(h);
        }
    }

    /** Null means every format ZXing reads. */
    private static Collection<BarcodeFormat> formatsOf(BarcodeType type) {
        switch (type) {
            case ONE_DIMENSION:
                return Arrays.asList(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                        BarcodeFormat.CODE_128, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF,
                        BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                        BarcodeFormat.UPC_EAN_EXTENSION);
            case TWO_DIMENSION:
                return Arrays.asList(BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE,
                        BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE);
            case ONLY_QR_CODE:
                return Arrays.asList(BarcodeFormat.QR_CODE);
            case ONLY_CODE_128:
                return Arrays.asList(BarcodeFormat.CODE_128);
            case ONLY_EAN_13:
                return Arrays.asList(BarcodeFormat.EAN_13);
            case HIGH_FREQUENCY:
                return Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.EAN_13,
                        BarcodeFormat.CODE_128);
            default:
                return null;
        }
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        // The source spans the whole frame, not just the scan box, and reads only its first width
        // x height bytes, the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        synchronized (mReader) {
            try {
                Result result = decode(new BinaryBitmap(new HybridBinarizer(source)));
                if (result == null) {
                    result = decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
                }
                return result == null ? null : result.getText();
            } finally {
                // Reset in finally clears the reader's state after every frame, whether or not a
                // code was found.
                mReader.reset();
            }
        }
    }

    private Result decode(BinaryBitmap bitmap) {
        try {
            // decodeWithState keeps the hints from setHints; any ReaderException, for example no
            // code found, becomes null.
            return mReader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            return null;
        }
    }
}
