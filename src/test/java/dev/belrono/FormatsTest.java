/*
 * Checks the formatting helpers on their own, without a host: ColorUtil's hex parsing and
 * printing, TimeFormat around its switch at one hour, and AnnouncerConfig's time and zone parsing.
 */
package dev.belrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalTime;

import org.junit.jupiter.api.Test;

class FormatsTest {

    @Test
    void colorParseAndHex() {
        assertEquals(0x4FC3F7, ColorUtil.parse("#4FC3F7", 1));
        assertEquals(0x3DDC84, ColorUtil.parse("  3ddc84 ", 1));
        // "#FFF" has three digits, not six, and "G" is no hex digit, so both give the fallback.
        assertEquals(7, ColorUtil.parse("#FFF", 7));
        assertEquals(7, ColorUtil.parse("#12345G", 7));
        assertEquals(7, ColorUtil.parse(null, 7));
        // Only the low 24 bits are printed, so the 0xFF top byte is dropped.
        assertEquals("#0A0B0C", ColorUtil.hex(0xFF0A0B0C));
        assertTrue(ColorUtil.PRESETS.length <= 8);
    }

    @Test
    void timeFormat() {
        assertEquals("10:00", TimeFormat.format(600));
        assertEquals("00:59", TimeFormat.format(59));
        assertEquals("59:59", TimeFormat.format(3599));
        assertEquals("1:00:00", TimeFormat.format(3600));
        // 86405 s is 24 h and 5 s; the hour field has no cap or padding.
        assertEquals("24:00:05", TimeFormat.format(86405));
    }

    @Test
    void parseTimeAndValidZone() {
        assertEquals(LocalTime.of(4, 0), AnnouncerConfig.parseTime(" 4:00 "));
        assertEquals(LocalTime.of(16, 30), AnnouncerConfig.parseTime("16:30"));
        assertNull(AnnouncerConfig.parseTime("25:00"));
        // Minutes need two digits, so "4:0" is refused.
        assertNull(AnnouncerConfig.parseTime("4:0"));
        assertNull(AnnouncerConfig.parseTime(null));
        // A blank or null zone counts as valid, and spaces around a name are ignored.
        assertTrue(AnnouncerConfig.validZone(""));
        assertTrue(AnnouncerConfig.validZone(null));
        assertTrue(AnnouncerConfig.validZone(" Europe/Berlin "));
        assertFalse(AnnouncerConfig.validZone("Mars/Olympus"));
    }
}
