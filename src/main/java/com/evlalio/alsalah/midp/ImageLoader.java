package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.mobile.SettingsStore;
import com.evlalio.alsalah.mobile.Theme;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Loads the application images and applies the colour theme.
 */
public class ImageLoader {

    /**
     * Loads an image from the images folder of the application, or returns null when it cannot
     * be read.
     */
    public static Image loadImage(String name) {
        try {
            // name is relative to the images folder. A missing or unreadable file ends in the
            // catch below.
            return Image.createImage("/com/evlalio/alsalah/images/" + name);
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies the theme to the UI colours. A display without colours always gets the monochrome
     * theme.
     */
    public static void updateColorMode(Display display, String theme) {
        if (!display.isColor() && !"monochrome".equals(theme)) {
            SettingsStore.getInstance().setTheme("monochrome");
        }
        // This runs after any switch to monochrome, and for colour displays as well.
        Theme.applyTheme();
    }
}
