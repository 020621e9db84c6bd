package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.mobile.Theme;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The plain view of the times: the place, the Hijri and the Gregorian date, then one row for the
 * qibla direction and each prayer.
 */
public final class PrayerTimesScreen extends PrayerTimesView {

    /**
     * Sized to prayerNames, so a paint before applySettings draws the names with no times.
     */
    private String[] values = new String[prayerNames.length];
    private String hijriDate = "", date = "";
    private int rowsTop, rowHeight;

    protected final void paintContent(Canvas canvas) {
        // Three lines of text above the rows; the rows share the rest of the height.
        rowsTop = boldFont.getHeight() + 2 * normalFont.getHeight() + 8;
        // Rows are capped at the text height plus 8. For example, 320 - 52 = 268 over 7 rows gives
        // 38, capped to 22.
        rowHeight = Math.min((height - rowsTop) / values.length, normalFont.getHeight() + 8);
    }

    /**
     * Keeps the texts, so painting does not depend on what the shared calendar holds later.
     */
    public final void applySettings() {
        super.applySettings();
        if (location == null) return;
        hijriDate = calendar.getHijriDate();
        date = calendar.getDateString();
        values = getTimes();
    }

    public final void paint(Graphics g) {
        int center = width >> 1;
        int y = 2;
        g.setFont(boldFont);
        g.setColor(Theme.hintColor);
        if (location != null) g.drawString(location.toString(), center, y, Graphics.TOP | Graphics.HCENTER);
        y += boldFont.getHeight() + 2;
        g.setFont(normalFont);
        g.setColor(Theme.hintColor);
        g.drawString(hijriDate, center, y, Graphics.TOP | Graphics.HCENTER);
        y += normalFont.getHeight() + 2;
        g.drawString(date, center, y, Graphics.TOP | Graphics.HCENTER);

        y = rowsTop;
        for (int i = 0; i < values.length; i++, y += rowHeight) {
            g.setColor(Theme.errorColor);
            // The box fills the right half, leaving 3 pixels at the edge.
            g.fillRect(center, y, center - 3, rowHeight - 2);
            g.setColor(Theme.selectedColor);
            g.drawRect(center, y, center - 3, rowHeight - 2);
            // Centres the text vertically within the row.
            int top = y + (rowHeight - normalFont.getHeight()) / 2;
            g.setColor(Theme.hintColor);
            g.drawString(prayerNames[i], 3, top, Graphics.TOP | Graphics.LEFT);
            g.setColor(Theme.titleColor);
            if (values[i] != null) g.drawString(values[i], center + 4, top, Graphics.TOP | Graphics.LEFT);
        }
    }
}
