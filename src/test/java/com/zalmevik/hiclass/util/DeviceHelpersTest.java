/*
 * Runs several small utility classes under Robolectric against the test application's context:
 * credit parsing, case-insensitive highlighting, long-screen detection, a disk cache, a SQLite
 * search history and QR decoding from a camera frame. Screen shape comes from the `@Config`
 * qualifiers on each test. The cache and history tests write through the context before reading
 * back. The QR test builds a raw preview frame by hand and decodes it through a subclass that
 * exposes `ZXingView`'s frame processing.
 */
package com.zalmevik.hiclass.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevik.hiclass.util.camera.decode.ZXingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Rules of the small helpers that screens rest on: credit, highlight, screen shape, caches, QR. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    /**
     * The Robolectric application, used for resources, storage and constructing the view.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void creditIsCompleteFromAHundredOn() {
        // Both the bare number and the percent form with a decimal count as complete, so the
        // percent sign and ".0" are tolerated.
        assertTrue(StringUtil.isCreditEqual("100"));
        assertTrue(StringUtil.isCreditEqual("100.0%"));
        assertFalse(StringUtil.isCreditEqual("99.5%"));
        // Empty text, the literal "null" and non-numeric text all give false rather than throwing.
        assertFalse(StringUtil.isCreditEqual(""));
        assertFalse(StringUtil.isCreditEqual("null"));
        assertFalse(StringUtil.isCreditEqual("done"));
    }

    @Test
    public void highlightMarksEveryMatchIgnoringCase() {
        // The text matches "FIRE" twice once case is ignored: "Fire" at index 0 and "fire" at
        // index 12.
        SpannableStringBuilder s = StringUtil.highlight(context, "Fire drill, fire exit", "FIRE",
                android.R.color.holo_red_dark);
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        // "Fire drill, " is 12 characters long, so the second match starts at 12.
        assertEquals(12, s.getSpanStart(spans[1]));
        // Null text yields an empty builder instead of an exception.
        assertEquals(0, StringUtil.highlight(context, null, "x", android.R.color.holo_red_dark).length());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aTallScreenIsLong() {
        // 780/360 is about 2.17, above the 640/360 ≈ 1.78 of a 16:9 screen, so the long-screen
        // cutoff lies between these ratios.
        assertTrue(ScreenUtil.isLongScreen());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSixteenByNineScreenIsNotLong() {
        assertFalse(ScreenUtil.isLongScreen());
    }

    @Test
    public void diskCacheKeepsValuesPerTrainingAndCourse() {
        // An unwritten (training, course) pair reads as an empty list, not null.
        assertTrue(DiskLRUCacheUtil.getCachedExpandSections(context, 3, 0).isEmpty());
        DiskLRUCacheUtil.setCacheExpandSections(context, 3, 0, Arrays.asList("11", "12"));
        // Writing course 5 of the same training must not overwrite course 0, which the next assert
        // checks together with the list order.
        DiskLRUCacheUtil.setCacheExpandSections(context, 3, 5, Arrays.asList("99"));
        assertEquals(Arrays.asList("11", "12"), DiskLRUCacheUtil.getCachedExpandSections(context, 3, 0));

        // A missing exam-image entry reads as 0, and the stored text "1" is read back as the int
        // 1.
        assertEquals(0, DiskLRUCacheUtil.getCacheExamSaveImage(context, "e/1"));
        DiskLRUCacheUtil.setCacheExamSaveImage(context, "e/1", "1");
        assertEquals(1, DiskLRUCacheUtil.getCacheExamSaveImage(context, "e/1"));

        // Unlike the exam-image entry, a missing knowledge-update entry reads as null.
        assertNull(DiskLRUCacheUtil.getCacheKnowledgeUpdate(context, 1, 2, 3));
        DiskLRUCacheUtil.setCacheKnowledgeUpdate(context, 1, 2, 3, "42");
        assertEquals("42", DiskLRUCacheUtil.getCacheKnowledgeUpdate(context, 1, 2, 3));
    }

    @Test
    public void searchHistoryIsStoredAndFoundBySubstring() {
        // The database must be opened before any insert or query.
        SqliteUtil.initSqlite(context, "search_history.db");
        SqliteUtil.insertData("fire safety");
        SqliteUtil.insertData("first aid");
        assertTrue(SqliteUtil.hasData("first aid"));
        List<String> found = SqliteUtil.queryData("fir");
        // Both entries contain "fir"; the expected order puts the later insert first.
        assertEquals(Arrays.asList("first aid", "fire safety"), found);
    }

    @Test
    public void zxingViewReadsAQrCodeFromACameraFrame() throws Exception {
        int w = 320;
        int h = 240;
        BitMatrix matrix = new QRCodeWriter().encode("https://example.test/course?id=7", BarcodeFormat.QR_CODE, 200, 200);
        // A YUV 4:2:0 preview frame: w*h luminance bytes followed by w*h/2 chroma bytes, 76800 +
        // 38400 = 115200 here, with chroma left at zero.
        byte[] frame = new byte[w * h * 3 / 2];
        // Light background on the luminance plane only.
        Arrays.fill(frame, 0, w * h, (byte) 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (matrix.get(x, y)) {
                    // Dark modules are drawn offset by 60 columns and 20 rows, so the 200×200 code
                    // spans x 60–259 and y 20–219, inside the 320×240 frame.
                    frame[(y + 20) * w + x + 60] = (byte) 20;
                }
            }
        }
        Probe view = new Probe(context);
        assertEquals("https://example.test/course?id=7", view.decode(frame, w, h));
        // Repainting the luminance plane erases the code, so decoding must return null.
        Arrays.fill(frame, 0, w * h, (byte) 200);
        assertNull(view.decode(frame, w, h));
    }

    /**
     * Makes the protected `processData` callable; the view is built with a null attribute set.
     */
    private static class Probe extends ZXingView {
        Probe(Context context) {
            super(context, null);
        }

        String decode(byte[] data, int w, int h) {
            return processData(data, w, h);
        }
    }
}
