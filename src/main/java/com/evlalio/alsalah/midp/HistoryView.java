/*
 * Lists the Navigator's location history as "month.day.year hour:minute - place" rows. Selecting a
 * row makes that entry's location the prayer controller's current location, then goes back.
 * isFinished() refreshes the rows from the history: it overwrites existing rows in place, deletes
 * surplus rows from the end, and appends the missing ones, so row i shows history entry i.
 * commandAction relies on that match to turn a row index into a history index.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.DatedValue;
import com.evlalio.alsalah.Strings;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class HistoryView extends BaseListScreen implements CommandListener
{
    /**
     * One Calendar is reused by formatEntry for every entry instead of being created per row.
     */
    private Calendar calendar;
    
    public HistoryView()
    {
        super(Strings.getString("history"), List.IMPLICIT);
        calendar = Calendar.getInstance();        
        
        addCommand(new Command(Strings.getString("back"), Command.BACK, 0));
        addCommand(new Command(Strings.getString("select"), Command.ITEM, 1));
        setCommandListener(this);        
    }
    
    //
    // Event notifications (API)
    //
    
    public void commandAction(Command cmd, Displayable screen)
    {
        // An empty list has no row selected (-1), so select then only goes back.
        if ((cmd.getCommandType() == Command.ITEM || cmd == List.SELECT_COMMAND) && getSelectedIndex() >= 0)
        {
            PrayerController host;

            host = MenuController.getInstance().getHost();
            // The row index is used directly as the history index, which holds only while the rows
            // still match the last refresh.
            host.setLocation(Navigator.getInstance().getHistory()[getSelectedIndex()].value);
        }
        
        // Reached for every command, so select also leaves the view after setting the location.
        Navigator.back();
    }
    
    public final boolean isFinished()
    {
        Navigator n = Navigator.getInstance();
        DatedValue[] hist = n.getHistory();
        
        // With no history the method returns without changing any rows.
        if (hist == null || hist.length == 0)
            return true;
        
        int i, currSize = size();
        // Example: 3 rows and 5 entries give count 3; rows 0–2 are overwritten, i ends at 3, which
        // equals currSize, so entries 3 and 4 are appended. With 5 rows and 2 entries, rows 0–1
        // are set and rows 4, 3, 2 are deleted.
        int count = Math.min(hist.length, currSize);
        
        for (i = 0; i < count; i++) {
            set(i, formatEntry(hist[i]), null);
        }
        
        if (i < currSize) {
            // Delete orphan items
            while (currSize > i) {
                delete(--currSize);
            }
        }
        else {
            for (int j = hist.length; i < j; i++) {
                append(formatEntry(hist[i]), null);
            }        
        }
        
        return true;
    }
    
    private String formatEntry(DatedValue dv)
    {
        calendar.setTime(dv.created);
        StringBuffer sb = new StringBuffer(25);
        // Calendar.MONTH counts from 0, so one is added. Minutes are zero-padded, so 9:05 shows
        // as "9:05".
        sb.append(calendar.get(Calendar.MONTH) + 1).append('.');
        sb.append(calendar.get(Calendar.DATE)).append('.');        
        sb.append(calendar.get(Calendar.YEAR)).append(' ');
        sb.append(calendar.get(Calendar.HOUR_OF_DAY)).append(calendar.get(Calendar.MINUTE) < 10 ? ":0" : ":");
        sb.append(calendar.get(Calendar.MINUTE)).append(" - ");
        // An empty city string makes the row show the country instead.
        if (!"".equals(dv.value.getCity()))
            sb.append(dv.value.getCity());
        else
            sb.append(dv.value.getCountry());
        return sb.toString();
    }
}
