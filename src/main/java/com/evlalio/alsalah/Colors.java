/*
 * Holds the application's colours as static 0xRRGGBB ints that drawing code reads directly;
 * setTheme overwrites all 22 of them for the chosen theme, and until it runs every field is 0.
 * Themes differ only in values, and several fields copy ones assigned earlier in the same method,
 * so in each apply method the base colours must be set before the fields that copy them.
 */
package com.evlalio.alsalah;

public final class Colors {

    /**
     * Basic hues; their values vary slightly between themes, and monochrome sets all four hues to
     * white.
     */
    public static int white;
    public static int black;
    public static int yellow;
    public static int red;
    public static int green;
    public static int blue;

    /**
     * Colours by role in the interface; several take their value from a basic hue or from another
     * role field.
     */
    public static int panel;
    public static int darkText;
    public static int darkBackground;
    public static int lightText;
    public static int caretColor;
    public static int gridColor;
    public static int selectionText;
    public static int selectionBackground;
    public static int borderColor;
    public static int headerText;
    public static int headerBackground;
    public static int accent;

    /**
     * Focus, highlight, shadow and link colours; focusColor copies panel in three of the five
     * themes.
     */
    public static int focusColor;
    public static int highlight;
    public static int shadow;
    public static int linkColor;

    /**
     * Matches exact lower-case names only; null, an unknown name or a different case falls back to
     * midnight.
     */
    public static void setTheme(final String theme) {
        if ("charcoal".equals(theme)) {
            applyCharcoalTheme();
        } else if ("midnight".equals(theme)) {
            applyMidnightTheme();
        } else if ("ocean".equals(theme)) {
            applyOceanTheme();
        } else if ("paper".equals(theme)) {
            applyPaperTheme();
        } else if ("monochrome".equals(theme)) {
            applyMonochromeTheme();
        } else {
            //defaults to midnight
            applyMidnightTheme();
        }
    }

    private static void applyCharcoalTheme() {
        white = 0xFFFFFF;
        black = 0x000000;
        yellow = 0xC8CD00;
        red = 0xA43030;
        green = 0x00FF00;
        blue = 0x0000FF;

        // Charcoal
        panel = 0xC8CDC8;
        darkText = 0x646464;
        darkBackground = 0x303030;
        lightText = 0xA0A0A0;
        caretColor = black;
        gridColor = 0x28323C;
        selectionText = white;
        selectionBackground = black;
        borderColor = 0x32415A;
        // Copies darkText as assigned above in this method; moved above that line, it would keep
        // the previous theme's value, so charcoal would show midnight's header text after a
        // switch.
        headerText = darkText;
        headerBackground = white;
        accent = yellow;

        focusColor = white;
        highlight = 0x344657;
        shadow = 0x0A246A;
        linkColor = green;
    }

    private static void applyMidnightTheme() {
        white = 0xFFFFFF;
        black = 0x000000;
        yellow = 0xC8CD00;
        red = 0xA43030;
        green = 0x00FF00;
        blue = 0x0000FF;

        // Midnight
        panel = 0xC5C5C5;
        darkText = 0x324259;
        darkBackground = 0x3D434F;
        lightText = 0x5C748E;
        caretColor = black;
        gridColor = 0x28323C;
        selectionText = white;
        selectionBackground = black;
        borderColor = 0x32415A;
        headerText = darkText;
        // Midnight headers use the panel colour, unlike charcoal's white.
        headerBackground = panel;
        accent = 0x00BAFF;

        focusColor = panel;
        highlight = 0x3B577B;
        shadow = 0x0A246A;
        linkColor = green;
    }

    private static void applyOceanTheme() {
        white = 0xFFFFFF;
        black = 0x000000;
        yellow = 0xC8CD00;
        red = 0xA43030;
        green = 0x00FC00;
        blue = 0x001C70;

        // Ocean
        panel = black;
        darkText = 0xD8ECF8;
        darkBackground = 0xC8DCF8;
        lightText = 0xE5F5FF;
        // caretColor and selectionBackground copy this theme's own blue.
        caretColor = blue;
        gridColor = 0x28323C;
        selectionText = white;
        selectionBackground = blue;
        borderColor = 0x32415A;
        headerText = darkText;
        headerBackground = panel;
        accent = 0x106C88;

        focusColor = panel;
        highlight = 0xFAFFC8;
        shadow = 0x0A246A;
        linkColor = green;
    }

    private static void applyPaperTheme() {
        white = 0xFFFFFF;
        black = 0x000000;
        yellow = 0xC8CD00;
        red = 0xFF0000;
        green = 0x00B200;
        blue = 0x0000FF;

        // Paper
        panel = black;
        darkText = 0xDEEDB2;
        darkBackground = 0xD0DEA7;
        lightText = 0xDEEDB2;
        caretColor = 0x28323C;
        gridColor = 0x28323C;
        selectionText = white;
        selectionBackground = black;
        borderColor = 0x32415A;
        headerText = darkText;
        headerBackground = panel;
        // Paper's accent is its own green.
        accent = green;

        focusColor = panel;
        highlight = 0xFAFFC8;
        shadow = 0x0A246A;
        linkColor = green;
    }

    private static void applyMonochromeTheme() {
        white = 0xFFFFFF;
        black = 0x000000;
        // All hues become white, so accent, copied from yellow below, is white too.
        yellow = white;
        red = white;
        green = white;
        blue = white;

        // Monochrome
        panel = white;
        darkText = black;
        darkBackground = black;
        lightText = black;
        // In monochrome the caret and the selection background are white, as is panel.
        caretColor = white;
        gridColor = black;
        selectionText = white;
        selectionBackground = white;
        borderColor = black;
        headerText = black;
        headerBackground = white;
        accent = yellow;

        focusColor = white;
        highlight = black;
        shadow = black;
        linkColor = black;
    }
}
