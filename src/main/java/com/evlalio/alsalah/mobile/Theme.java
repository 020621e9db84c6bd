/*
 * Holds the colours and fonts that widgets read. Each colour is copied from a Colors field of a
 * different name, first at declaration and again in applyTheme, which switches Colors to the theme
 * stored in SettingsStore before copying. The static block calls applyTheme, so the first use of
 * Theme also calls SettingsStore.getInstance(). Label, ImageView and TextBox2 copy these values in
 * their constructors and so pick up a later applyTheme only when created or restyled after it,
 * while CheckBox reads Theme.linkColor each time it paints.
 */
package com.evlalio.alsalah.mobile;

import com.evlalio.alsalah.Colors;

import javax.microedition.lcdui.Font;

/**
 * Class for storing UI-related settings.
 *
 */
public final class Theme {

    /**
     * These starting values are overwritten by applyTheme in the static block, so the name mapping
     * here must match the one used there.
     */
    public static int backgroundColor = Colors.white
    ,                 foregroundColor = Colors.black
    ,                 borderColor     = Colors.panel
    ,                 highlightColor  = Colors.darkText
    ,                 shadowColor     = Colors.darkBackground
    ,                 focusColor      = Colors.lightText
    ,                 selectedColor   = Colors.caretColor
    ,                 accentColor     = Colors.gridColor
    ,                 disabledColor   = Colors.selectionText
    ,                 linkColor       = Colors.selectionBackground
    ,                 errorColor      = Colors.headerText
    ,                 titleColor      = Colors.headerBackground
    ,                 hintColor       = Colors.accent
    ,                 warningColor    = Colors.focusColor
    ,                 successColor    = Colors.highlight
    ;

    public static Font plainFont       = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_MEDIUM)
    ,                  boldFont        = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,   Font.SIZE_MEDIUM)
    ,                  smallFont
    ,                  smallBoldFont
    ;
    
    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_LARGE);
        smallFont       = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_SMALL);
        smallBoldFont   = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,   Font.SIZE_SMALL);
        applyTheme();
    }

    public static void applyTheme() {
        // Must run before the copies below, which read Colors after the switch.
        Colors.setTheme(SettingsStore.getInstance().getTheme());
        
        backgroundColor = Colors.white;
        foregroundColor = Colors.black;
        borderColor     = Colors.panel;
        highlightColor  = Colors.darkText;
        shadowColor     = Colors.darkBackground;
        focusColor      = Colors.lightText;
        selectedColor   = Colors.caretColor;
        accentColor     = Colors.gridColor;
        disabledColor   = Colors.selectionText;
        linkColor       = Colors.selectionBackground;
        errorColor      = Colors.headerText;
        titleColor      = Colors.headerBackground;
        hintColor       = Colors.accent;
        warningColor    = Colors.focusColor;
        successColor    = Colors.highlight;
        
        // The fonts are fetched again too, though none of them depends on the theme.
        plainFont       = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_MEDIUM);
        boldFont        = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,   Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_LARGE);
        smallFont       = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_SMALL);
        smallBoldFont   = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,   Font.SIZE_SMALL);
    }
    
    // No instances
    private Theme() { }
}
