/*
 * Canvas that picks either detailed content (PrayerScreen) or simple content (PrayerTimesScreen)
 * from the stored view mode or the screen size. It wires that content to a new PrayerController,
 * which it registers with Navigator as the menu host. Key presses read the host controller's date
 * from MenuController, compute a new date with the static helpers, and hand it back through
 * setDate. The month helpers clamp the day of month to the target month's length. The Cancellable
 * methods report a screen that is always running and finished.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Cancellable;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.PrayerCalendar;
import com.evlalio.alsalah.mobile.ComponentCanvas;
import com.evlalio.alsalah.mobile.SettingsStore;
import com.evlalio.alsalah.mobile.Theme;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main panel canvas which hosts the prayer times view and navigates
 * between dates with the keys.
 */
public class MainPanel extends ComponentCanvas implements Cancellable
{
    protected int width, height;
    protected PrayerTimesView content;
    
    public MainPanel()
    {
        this(SettingsStore.getInstance().getLocation());
    }
        
    public MainPanel(Location loc)
    {
        Navigator.getInstance().initCanvas(this);

        width = getWidth();
        height = getHeight();
        
        String style = SettingsStore.getInstance().getViewMode();
        
        // The thresholds scale with the small font: the width must exceed 2.5 times the width of a
        // sample longitude string, and the height must exceed 14 lines. For example, a 40 px
        // string and a 12 px font need more than 100 by 168 px.
        final int minWidth = Theme.smallFont.stringWidth("180\u00B0 60' W") * 5 / 2;
        final int minHeight = Theme.smallFont.getHeight() * 14;
        final boolean canAdvanced = (width > minWidth && height > minHeight);
        
        // An explicit "advanced" mode forces the detailed screen whatever the size, a null mode
        // decides by size, and any other value gives the simple screen.
        if ((style == null && canAdvanced) || "advanced".equals(style)) {
            content = new PrayerScreen();
        }
        else {
            content = new PrayerTimesScreen();
        }
        content.setSize(this, width, height);
        
        setBackground(Theme.shadowColor);

        PrayerController controller = new PrayerController(this, content);
        // The first flag is true only when both dimensions exceed 128 px, and the second repeats
        // the size test above.
        controller.setFlags((width > 128 && height > 128), canAdvanced);
        Navigator.getInstance().attachMenu(controller);
        // The location is set last, after the content is sized and the controller is attached as
        // the menu.
        controller.setLocation(loc);
    }
    
    //
    // Component API
    //

    public final void paintComponents(Graphics g)
    {
        content.paint(g);
        // The content is painted first, so any added components draw over it.
        super.paintComponents(g);
    }

    public final void cancel()
    {
    }
    
    public final boolean isRunning()
    { 
        return true;
    }
    
    public final boolean isFinished()
    { 
        return true;
    }
    
    //
    // Event notifications (API)
    //
    
    protected void keyPressed(int keyCode)
    {
        // The star key is checked before game-action mapping and leaves the date unchanged.
        if (keyCode == Canvas.KEY_STAR) {
            MenuController.getInstance().showDetail();
            return;
        }
        
        PrayerController controller;
        Date date;
        
        controller = MenuController.getInstance().getHost();
        switch (getGameAction(keyCode)) {
          case UP:    // Next month
            date = nextMonth(controller.getDate());
            break; 
            
          case LEFT:  // Previous day
            date = previousDay(controller.getDate());
            break; 
            
          case RIGHT: // Next day
            date = PrayerController.nextDay(controller.getDate());
            break;
            
          case DOWN:  // Previous month
            date = previousMonth(controller.getDate());
            break;
            
          case FIRE:
            // Fire jumps back to the current date and time.
            date = new Date();
            break;
                  
          default:
            // Keys with no mapped game action return without calling setDate.
            return;
        }        
        
        controller.setDate(date);
    }

    public static Date previousDay(Date date)
    {
        Calendar cal = Calendar.getInstance();
        // A null date starts from the current time.
        if (date != null)
            cal.setTime(date);
        
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // February's length uses the starting year. This is enough here, because the year only
        // changes on a January to December wrap, and December has 31 days. Example: March 1 of a
        // leap year becomes February 29.
        int FebDays = PrayerCalendar.isLeapYear(year) ? 29 : 28;
        short[] monthDays = { 31, (short)FebDays, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        
        if (--day < 1) {
            month--;
            if (month < 0) {
                month = 11; // wrap
                year--;
            }
            day = monthDays[month];
        }

        // Only year, month and day are set, so the time of day carries over from the input.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        
        return cal.getTime();
    }

    public static Date nextMonth(Date date)
    {
        Calendar cal = Calendar.getInstance();
        if (date != null)
            cal.setTime(date);
        
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        
        int FebDays = PrayerCalendar.isLeapYear(year) ? 29 : 28;
        short[] monthDays = { 31, (short)FebDays, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        
        month++;
        if (month >= 12) {
            month = 0; // wrap
            year++;
        }
        // Example: January 31 of a leap year clamps to February 29, and October 31 clamps to
        // November 30.
        day = Math.min(day, monthDays[month]);

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        
        return cal.getTime();
    }

    public static Date previousMonth(Date date)
    {
        Calendar cal = Calendar.getInstance();
        if (date != null)
            cal.setTime(date);
        
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        
        int FebDays = PrayerCalendar.isLeapYear(year) ? 29 : 28;
        short[] monthDays = { 31, (short)FebDays, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        
        month--;
        if (month < 0) {
            month = 11; // wrap
            year--;
        }
        // Example: March 31 becomes February 28 in a common year, and January 15 becomes December
        // 15 of the previous year.
        day = Math.min(day, monthDays[month]);
        
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        
        return cal.getTime();
    }
}
