/*
 * Builds a prayer-times screen from widgets placed on a component canvas. The top holds a logo and
 * a status line. A left panel holds inputs for latitude, longitude, date, timezone, DST and Asr
 * school, a right column lists prayer names with their times, and a row of icons runs along the
 * bottom. paintContent must run first: it measures fonts, fixes the content area and creates the
 * widgets, which setLocation, setMethod, updateFlags and applySettings then fill. Every
 * interactive widget reports to handleSelect, which changes local state and repaints the affected
 * widgets, or forwards to MenuController by action number.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.PrayerCalendar;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.mobile.CheckBox;
import com.evlalio.alsalah.mobile.CheckBox2;
import com.evlalio.alsalah.mobile.ComponentCanvas;
import com.evlalio.alsalah.mobile.ImageView;
import com.evlalio.alsalah.mobile.Label;
import com.evlalio.alsalah.mobile.Point;
import com.evlalio.alsalah.mobile.Rect;
import com.evlalio.alsalah.mobile.TextBox2;
import com.evlalio.alsalah.mobile.Theme;
import com.evlalio.alsalah.mobile.Widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PrayerScreen extends PrayerTimesView {

    /**
     * Set by paintContent to the canvas it is given; every widget is added to it.
     */
    private ComponentCanvas screen;
    private Label statusLine;
    /**
     * Width of the right-hand column of names and times, sized to fit a sample coordinate string
     * plus padding.
     */
    private int labelWidth;
    /**
     * Left panel holding the inputs; paintContent ends it 18 pixels above the bottom so the icon
     * row fits below.
     */
    private Rect contentArea;
    /**
     * One time label per prayer name; rows 1 and 2 must be SideLabels, and every entry must be
     * filled by layoutRows before applySettings runs.
     */
    private Label[] rows = new Label[prayerNames.length];
    /**
     * Created only when the panel has room for six lines; otherwise it stays null.
     */
    private Label hintField;
    private TextBox2 latitudeField;
    private TextBox2 longitudeField;
    private TextBox2 dateField;
    private CheckBox2 hanafiChoice;
    private CheckBox2 shafaiChoice;
    private TextBox2 gmtField;
    private CheckBox dstToggle;
    private Label headerRow;
    private ImageView homeButton;
    private ImageView searchButton;
    private ImageView optionsButton;
    private ImageView aboutButton;
    private ImageView computeButton;

    private boolean wideLabels = false;

    private final Image logo        = ImageLoader.loadImage("logo.png");

    protected final void paintContent(Canvas canvas) {
        // Example: a 60-pixel sample string gives labelWidth 70 on a screen wider than 250 pixels
        // and 65 otherwise.
        labelWidth = normalFont.stringWidth("180\u00b0 60' W") + (width > 250 ? 10 : 5);

        Label logoLabel = new Label(logo, 0, 0);

        screen = (ComponentCanvas)canvas;
        screen.addComponent(logoLabel);

        // Content starts below the logo, one bold text line and 6 pixels of spacing.
        int ypoint = logo.getHeight()+boldFont.getHeight()+6;

        // For width 240 and labelWidth 65 the panel is 240 - 65 - 7 = 168 pixels wide.
        contentArea = new Rect(1, ypoint, width-labelWidth-7, height-ypoint-18);

        // When a sample long date does not fit the content width, applySettings shows the short
        // Hijri date in the status line.
        wideLabels = normalFont.stringWidth("29 "+PrayerCalendar.getMonthName(3)+" 1400") > contentArea.width;

        // Order matters: layoutInfo reads contentArea and labelWidth set above, and layoutIcons
        // reads contentArea.
        layoutInfo();
        layoutRows();
        layoutIcons();
    }

    private void layoutIcons() {

        // Icons sit 17 pixels above the bottom, in the strip left below the content area.
        int iconYPoint = height - 17;
        Image icon;

        // The compute icon is pinned at x = 1, and its width is used when spacing the other icons.
        screen.addComponent(computeButton = makeIcon(icon = ImageLoader.loadImage("compute.png"), 1, iconYPoint));

        int iconWidth  = icon.getWidth();
        // Example: panel width 150 and icon width 16 give innerSx 70, gap 17 and remainder 2, so
        // the home icon starts at 1 + 17 + 16 + 2 = 36; the remainder from dividing by four is
        // added once here.
        int innerSx = contentArea.width - iconWidth - 64;

        int gap = innerSx / 4;
        int remainder = innerSx - gap*4;
        int iconXPoint = 1 + gap+iconWidth+remainder;

        screen.addComponent(homeButton = makeIcon(icon = ImageLoader.loadImage("home.png"), iconXPoint, iconYPoint));
        // Each later icon starts one icon width plus one gap after the previous one, using that
        // icon's own width.
        iconXPoint += icon.getWidth()+gap;
        screen.addComponent(searchButton = makeIcon(icon = ImageLoader.loadImage("search.png"), iconXPoint, iconYPoint));
        iconXPoint += icon.getWidth()+gap;
        screen.addComponent(optionsButton = makeIcon(icon = ImageLoader.loadImage("options.png"), iconXPoint, iconYPoint));
        iconXPoint += icon.getWidth()+gap;
        screen.addComponent(aboutButton = makeIcon(ImageLoader.loadImage("about.png"), iconXPoint, iconYPoint));
    }

    private void layoutRows() {
        final int labelWidth = this.labelWidth;
        // The column is split into 14 equal slots, one name and one time for each of seven
        // prayers.
        final int rowHeight = this.height/14;

        // Shift binds more loosely than subtraction, so the start y is half of what the integer
        // division left over, centring the column; height 220 gives rowHeight 15 and start y 5.
        Rect labelArea = new Rect(width-labelWidth-2, height-rowHeight*14 >> 1, labelWidth, rowHeight);

        // labelArea is moved down after each widget; setBounds receives its numbers as ints, so
        // later moves do not shift widgets already placed.
        screen.addComponent(headerRow = makeLabel(prayerNames[0], labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(rows[0] = makeRow(labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(makeLabel(prayerNames[1], labelArea));
        labelArea.y += rowHeight;
        // Rows 1 and 2 use SideLabel because applySettings casts them to draw an offset beside the
        // time.
        screen.addComponent(rows[1] = makeEditableRow(labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(makeLabel(prayerNames[2], labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(rows[2] = makeEditableRow(labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(makeLabel(prayerNames[3], labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(rows[3] = makeRow(labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(makeLabel(prayerNames[4], labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(rows[4] = makeRow(labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(makeLabel(prayerNames[5], labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(rows[5] = makeRow(labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(makeLabel(prayerNames[6], labelArea));
        labelArea.y += rowHeight;
        screen.addComponent(rows[6] = makeRow(labelArea));
        labelArea.y += rowHeight;

        // Only the first name and its time react to selection; handleSelect sends both to the
        // qibla action.
        headerRow.setListener(this);
        rows[0].setListener(this);

    }

    private void layoutInfo() {
        final int logoHeight = logo.getHeight();

        //Status line between the logo and the content area
        statusLine = new Label("", 1, logoHeight, width-labelWidth, contentArea.y-logoHeight);
        statusLine.setFont(normalFont);
        statusLine.setTextColor(Theme.hintColor);
        statusLine.setAlignment(0);
        screen.addComponent(statusLine);

        final int smallHeight = normalFont.getHeight();
        // Six lines are used only when six normal-font lines fit strictly inside the panel height;
        // otherwise the hint line is dropped.
        final int rowCount = smallHeight*6 < contentArea.height ? 6 : 5;
        // Example: panel height 150 and font height 14 give 6 rows, labelHeight 25,
        // effectiveLabelHeight 19, a gap capped at 5 and a row pitch of 24.
        final int labelHeight = contentArea.height/rowCount;
        // Rows are at most 30 'M' widths wide, which keeps the panel compact on wide screens.
        final int rowWidth = Math.min(contentArea.width, normalFont.charWidth('M')*30);

        final int effectiveLabelHeight = Math.min(labelHeight, smallHeight+5);
        final int calculatedGap = labelHeight-effectiveLabelHeight;
        final int verticalGap = calculatedGap < 5 ? calculatedGap : 5;
        final int realLabelHeight = effectiveLabelHeight + verticalGap;
        
        // Centres the block of rows vertically; in the example above the first row starts 3 pixels
        // below the panel top.
        int rowY = contentArea.y + (contentArea.height-realLabelHeight*rowCount) / 2;

        // Labels get one column of width c1 and fields get two; the timezone field starts one
        // further column in.
        int c1 = rowWidth / 3 - 2;
        int c2 = c1*2;

        // The shift applies to the whole difference, so the rows are centred horizontally and then
        // moved 2 pixels right.
        int labelXPoint = contentArea.x + (contentArea.width-rowWidth >> 1) + 2;

        int fieldXPoint = labelXPoint + c1;
        int gmtXPoint = fieldXPoint+c1;
        int rowCenter = rowWidth >> 1;

        String latitudeText  = Strings.getString("latitude");
        String longitudeText = Strings.getString("longitude");
        String dateText      = Strings.getString("m.d.yyyy");
        String dstPhrase     = Strings.getString("dst");

        //Abbreviate labels that don't fit in their column
        if (normalFont.stringWidth(latitudeText)  > c1) latitudeText  = Strings.getString("lat") +'.';
        if (normalFont.stringWidth(longitudeText) > c1) longitudeText = Strings.getString("long")+'.';
        if (normalFont.stringWidth(dateText)      > c1) dateText      = Strings.getString("date");

        // hintField is created only here, so code that fills it must check for null.
        if (rowCount == 6) {
            hintField = makeText("", labelXPoint, rowY, rowWidth, effectiveLabelHeight);
            screen.addComponent(hintField);
            rowY += realLabelHeight;
        }

        //Latitude
        screen.addComponent(makeText(latitudeText, labelXPoint, rowY, c1, effectiveLabelHeight));
        screen.addComponent(latitudeField = new TextBox2(fieldXPoint, rowY, c2, effectiveLabelHeight));
        rowY += realLabelHeight;

        //Longitude
        screen.addComponent(makeText(longitudeText, labelXPoint, rowY, c1, effectiveLabelHeight));
        screen.addComponent(longitudeField = new TextBox2(fieldXPoint, rowY, c2, effectiveLabelHeight));
        rowY += realLabelHeight;

        //Date
        screen.addComponent(makeText(dateText, labelXPoint, rowY, c1, effectiveLabelHeight));
        screen.addComponent(dateField = new TextBox2(fieldXPoint, rowY, c2, effectiveLabelHeight));
        rowY += realLabelHeight;

        //DST and Timezone
        String gmtText = Strings.getString("gmt");
        // The GMT caption ends 3 pixels before the timezone field; the DST checkbox takes the
        // space to its left, minus 2 pixels.
        int midX = (gmtXPoint-normalFont.stringWidth(gmtText))-3;
        screen.addComponent(dstToggle = new CheckBox(dstPhrase, labelXPoint, rowY, midX-labelXPoint-2, effectiveLabelHeight));
        screen.addComponent(makeText(gmtText, midX, rowY, c1, effectiveLabelHeight));
        screen.addComponent(gmtField = new TextBox2(gmtXPoint, rowY, c1, effectiveLabelHeight));
        dstToggle.setTextColor(Theme.selectedColor);
        rowY += realLabelHeight;

        //Asr
        screen.addComponent(hanafiChoice  = new CheckBox2(Strings.getString("hanafi"), labelXPoint, rowY, rowCenter-1, effectiveLabelHeight));
        screen.addComponent(shafaiChoice  = new CheckBox2(Strings.getString("shafai"), labelXPoint+rowCenter+1, rowY, rowCenter-1, effectiveLabelHeight));
        hanafiChoice.setTextColor(Theme.selectedColor);
        shafaiChoice.setTextColor(Theme.selectedColor);
        (settings.getImam() == 1 ? hanafiChoice : shafaiChoice).setChecked(true);

        //Capture events
        latitudeField.setListener(this);
        longitudeField.setListener(this);
        dateField.setListener(this);
        hanafiChoice.setListener(this);
        shafaiChoice.setListener(this);
        gmtField.setListener(this);
        dstToggle.setListener(this);
    }

    /**
     * Plain time row; makeEditableRow differs only in building a SideLabel, which can draw an
     * extra value.
     */
    private Label makeRow(Rect area) {
        Label label = createTemplate();
        label.setFillColor(Theme.errorColor);
        label.setFont(normalFont);
        label.setTextColor(Theme.titleColor);
        label.setBounds(area.x, area.y, area.width, area.height);
        label.setPadding(new Point(0, 6, 0, 0));
        label.setFillVisible(true);
        label.setBorderColor(Theme.selectedColor);
        label.setBorderVisible(true);
        return label;
    }

    private Label makeEditableRow(Rect labelArea) {
        Label label = new SideLabel();
        label.setFillColor(Theme.errorColor);
        label.setFont(normalFont);
        label.setTextColor(Theme.titleColor);
        label.setBounds(labelArea.x, labelArea.y, labelArea.width, labelArea.height);
        label.setPadding(new Point(0, 6, 0, 0));
        label.setFillVisible(true);
        label.setBorderColor(Theme.selectedColor);
        label.setBorderVisible(true);
        return label;
    }

    private Label makeLabel(String text, Rect rect) {
        Label label = new Label(text);
        label.setFont(boldFont);
        label.setTextColor(Theme.hintColor);
        label.setBounds(rect.x, rect.y, rect.width, rect.height);
        label.setPadding(new Point(0, 5, 0, 0));
        return label;
    }

    private Label makeText(String text, int x, int y, int width, int height) {
    	Label label = new Label(text, x, y, width, height);
        label.setTextColor(Theme.selectedColor);
        label.setFont(normalFont);
        return label;
    }

    private ImageView makeIcon(Image iconImage, int iconXPoint, int iconYPoint) {
        ImageView icon = new ImageView(iconImage, iconXPoint, iconYPoint);
        icon.setFillVisible(false);
        icon.setBorderVisible(false);
        icon.setListener(this);
        return icon;
    }

    private static Label createTemplate() {
        Label label = new Label();
        label.setBorderColor(Theme.selectedColor);
        label.setBorderVisible(true);
        return label;
    }

    /**
     * Draws only the panel background and outline; MIDP drawRect covers one pixel more than
     * fillRect in each direction, so the outline's right and bottom edges fall just outside the
     * fill.
     */
    public final void paint(Graphics g) {

        //Paint the content area
        g.setColor(Theme.focusColor);
        g.fillRect(contentArea.x,contentArea.y,contentArea.width,contentArea.height);
        g.setColor(Theme.selectedColor);
        g.drawRect(contentArea.x,contentArea.y,contentArea.width,contentArea.height);

    }

    public final void applySettings() {
        super.applySettings();
        // statusLine and rows are used without null checks, so this must run after paintContent;
        // only dateField is checked.
        if (dateField != null) dateField.setText(calendar.getDateString());
        statusLine.setText(wideLabels ? calendar.getHijriDateShort() : calendar.getHijriDate());
        String[] times = getTimes();
        // getTimes must return at least as many entries as there are rows.
        for (int i = 0; i < rows.length; i++) rows[i].setText(times[i]);

        // The change in minutes of fajr and sunrise from today to tomorrow is shown only when
        // showNextFajr is set; otherwise it is cleared.
        if (settings.isShowNextFajr()) {
            ((SideLabel)rows[1]).setOffset(calendar.getFajrDelta());
            ((SideLabel)rows[2]).setOffset(calendar.getSunriseDelta());
        }
        else {
            ((SideLabel)rows[1]).setValue(null);
            ((SideLabel)rows[2]).setValue(null);
        }
    }

    public final void setLocation(Location location) {
        this.location = location;
        if (latitudeField  != null) latitudeField.setText(location.getLatitude());
        if (longitudeField != null) longitudeField.setText(location.getLongitude());
        if (gmtField       != null) gmtField.setText(location.getTimezone());
        // The DST rule maps to the flags: 0 turns DST off, 1 turns it on by hand, and any value
        // above 1 marks it automatic.
        updateFlags(location.getDstRule() != 0, location.getDstRule() > 1);
        if (hintField != null) hintField.setText(location.toString());
        applySettings();
    }

    public final void setMethod(int method) {
        // The checkboxes change only when the method differs from the calendar's current one and
        // the layout exists; the base setMethod runs in every case.
        if (method != calendar.getCalcMethod() && hanafiChoice != null && shafaiChoice != null) {
            // Method 1 is Hanafi; any other value checks Shafai.
            boolean isHanafi = (method == 1);
            hanafiChoice.setChecked(isHanafi);
            shafaiChoice.setChecked(!isHanafi);
        }
        super.setMethod(method);
    }



    public final void updateFlags(boolean dstOn, boolean dstAuto) {
        super.updateFlags(dstOn,dstAuto);
        if (dstToggle != null) {
            // In automatic mode the toggle shows the auto label and is checked even when dstOn is
            // false.
            dstToggle.setText(Strings.getString(dstAuto ? "auto" : "dst"));
            dstToggle.setChecked(dstOn || dstAuto);
        }
    }

    /**
     * Icons and text fields forward to MenuController actions (2 locations, 7 options, 3 quick
     * edit, 4 date), while the checkboxes change this screen's state directly.
     */
    public final void handleSelect(Widget widget) {
        if (widget == homeButton) {
            MenuController.getInstance().getHost().goToToday();
        }
        else if (widget == searchButton) {
            MenuController.getInstance().dispatchAction(2);
        }
        else if (widget == optionsButton) {
            MenuController.getInstance().dispatchAction(7);
        }
        else if (widget == aboutButton) {
            showAbout();
        }
        else if (widget == latitudeField || widget == longitudeField || widget == gmtField) {
            MenuController.getInstance().dispatchAction(3);
        }
        else if (widget == dateField) {
            MenuController.getInstance().dispatchAction(4);
        }
        else if (widget == hanafiChoice) {
            // Selecting an already checked box does nothing, so the pair acts like radio buttons;
            // both boxes are repainted because both change.
            if (!hanafiChoice.isChecked()) {
                setMethod(1);
                repaintItem(hanafiChoice);
                repaintItem(shafaiChoice);
            }
        }
        else if (widget == shafaiChoice) {
            if (!shafaiChoice.isChecked()) {
                setMethod(2);
                repaintItem(hanafiChoice);
                repaintItem(shafaiChoice);
            }
        }
        else if (widget == dstToggle) {
            // A saved or current location is first replaced by a new Location filled through
            // copyFrom, and the DST change is applied to that copy.
            if (location.isSaved() || location.isCurrent()) {
                Location local = new Location();
                local.copyFrom(location);
                location = local;
            }
            boolean newValue = !dstToggle.isChecked();
            // A manual toggle always sets rule 1 or 0, which also leaves automatic mode.
            location.setDstRule(newValue ? 1 : 0);
            updateFlags(newValue, false);
            repaintItem(dstToggle);
        }
        else if (widget == headerRow || widget == rows[0]) {
            // Selecting the first prayer name or its time opens the qibla screen through action 5.
            MenuController.getInstance().dispatchAction(5);
        }
        else if (widget == computeButton) {
            // Recomputes the times and repaints the whole current canvas, not just single widgets.
            applySettings();
            repaintCanvas();
        }
    }

    /**
     * Requires the displayed screen to be a Canvas, or the cast fails.
     */
    private static void repaintCanvas() {
        ((Canvas)Navigator.getDisplay().getCurrent()).repaint();
    }

    /**
     * Has the same Canvas precondition as repaintCanvas.
     */
    private static void repaintItem(Widget widget) {
        Canvas enclosing = (Canvas)Navigator.getDisplay().getCurrent();
        // Only the widget's own bounds are repainted.
        enclosing.repaint(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
    }

}
