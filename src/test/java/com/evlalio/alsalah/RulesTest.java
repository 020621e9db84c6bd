/*
 * Checks three pieces of the program's logic that run without the emulator, so plain JUnit runs
 * these tests. It tests how Location reads and writes a place as comma-separated text, how
 * DstRules decides daylight saving for each region number, and how PropertyTable loads and stores
 * property text.
 */
package com.evlalio.alsalah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * The rules that need no phone: places as text, daylight saving, property files.
 */
public class RulesTest {

    /**
     * Builds a date at 12:00:00 local time; the month is taken from 1, so day(2026, 3, 8) passes 2
     * to Calendar for March. Milliseconds keep whatever getInstance gave, which no check here
     * depends on.
     */
    static Date day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, 12, 0, 0);
        return c.getTime();
    }

    @Test
    public void placesReadBackWhatTheyWriteAndFallBackWhenFieldsAreMissing() {
        // Parsing accepts a space after each comma, and serialize writes the eight fields back
        // with bare commas.
        Location loc = Location.parse("30 03 N, 31 15 E, 2, 0, Cairo, Egypt, 3, Giza");
        assertEquals("30 03 N,31 15 E,2,0,Cairo,Egypt,3,Giza", loc.serialize());
        // Parsing the serialized text again must give the same text, so stored places survive any
        // number of save and load cycles.
        assertEquals(loc.serialize(), Location.parse(loc.serialize()).serialize());
        assertEquals("Cairo, Giza, Egypt", loc.formatWithRegion());

        // The seventh field is not a number and there is no eighth field, yet parsing still
        // succeeds: the DST rule reads 0 and the region is empty, and formatWithRegion then leaves
        // the region out.
        Location old = Location.parse("21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, x");
        assertEquals(0, old.getDstRule());
        assertEquals("", old.getRegion());
        assertEquals("Makkah, Saudia Arabia", old.formatWithRegion());
        assertEquals("51 30 N, 0 7 W, 0", Location.parse("51 30 N, 0 7 W, 0").toString());
        // A null input still serializes to eight fields, all empty except the seventh, which comes
        // out as 0.
        assertEquals(",,,,,,0,", Location.parse(null).serialize());
    }

    @Test
    public void daylightSavingFollowsTheRulesOfEachRegion() {
        DstRules rules = new DstRules();
        rules.setRegion(1);
        // Region 1 must count the first of January as daylight saving time.
        assertTrue(rules.isInDst(day(2026, 1, 1)));
        rules.setRegion(2);
        assertFalse(rules.isInDst(day(2026, 3, 7)));
        assertTrue(rules.isInDst(day(2026, 3, 8)));
        assertTrue(rules.isInDst(day(2026, 10, 31)));
        assertFalse(rules.isInDst(day(2026, 11, 1)));
        // The 2006 dates make region 2 depend on the year: it switches on April 2 and is off by
        // October 29 there, against March 8 and November 1 in 2026.
        assertFalse(rules.isInDst(day(2006, 4, 1)));
        assertTrue(rules.isInDst(day(2006, 4, 2)));
        assertFalse(rules.isInDst(day(2006, 10, 29)));
        rules.setRegion(3);
        assertFalse(rules.isInDst(day(2028, 3, 25)));
        assertTrue(rules.isInDst(day(2028, 3, 26)));
        assertTrue(rules.isInDst(day(2028, 10, 28)));
        assertFalse(rules.isInDst(day(2028, 10, 29)));
        rules.setRegion(5);
        // For region 5 the daylight saving period runs across the new year and ends between March
        // 28 and March 29.
        assertTrue(rules.isInDst(day(2026, 12, 12)));
        assertTrue(rules.isInDst(day(2026, 3, 28)));
        assertFalse(rules.isInDst(day(2026, 3, 29)));
        assertFalse(rules.isInDst(day(2026, 6, 1)));
        rules.setRegion(0);
        assertFalse(rules.isInDst(day(2026, 7, 1)));
    }

    @Test
    public void propertyFilesSkipCommentsUnescapeAndReadBackWhatIsStored() throws Exception {
        PropertyTable table = new PropertyTable();
        table.load(new ByteArrayInputStream("# comment\nx\nkey = a=b\ntab = \\tT\\u0041\r\n".getBytes("ISO8859_1")));
        assertEquals(2, table.size());
        assertEquals("a=b", table.getString("key"));
        assertEquals("\tTA", table.getString("tab"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        table.setProperty("location", "51 30 N,0 7 W,0,0,London,England,3,");
        // The value holds a non-Latin-1 letter and a backslash, so storing and loading it again
        // checks that both escapes round-trip.
        table.setProperty("lastLocation", "51 14 N,6 47 E,1,0,D\u00fcsseldorf,Germany,3,Nord\\Rhein");
        table.store(out, "AlSalah.properties");
        PropertyTable back = new PropertyTable();
        back.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("51 30 N,0 7 W,0,0,London,England,3,", back.getString("location"));
        assertEquals("51 14 N,6 47 E,1,0,D\u00fcsseldorf,Germany,3,Nord\\Rhein", back.getString("lastLocation"));
        assertEquals("a=b", back.getStringOrDefault("key", "none"));
        assertEquals("none", back.getStringOrDefault("missing", "none"));
    }
}
