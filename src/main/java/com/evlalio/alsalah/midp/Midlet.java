package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Cancellable;
import com.evlalio.alsalah.DatedValue;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.PrayerStore;
import com.evlalio.alsalah.mobile.HistoryStore;

public class Midlet extends Navigator
{
    public Midlet() throws InstantiationException
    {
    }
    
    protected void initDefaults()
    {
        // True when the profiles property contains "MIDP-2". The fullscreen default follows the
        // same test.
        Boolean midp20 = new Boolean(
                System.getProperty("microedition.profiles").indexOf("MIDP-2") >= 0
        );
        defaults.put("edition",    "Standard");
        defaults.put("basic",      new Boolean(false));
        defaults.put("dstchoice",  new Integer(1));                        
        defaults.put("midp2",      midp20);
        defaults.put("fullscreen", midp20);        
    }
    
    public void destroyApp(boolean unconditional)
    {
        // History is saved only when the prayer store was loaded, which avoids forcing a load on
        // exit.
        if (PrayerStore.isInstanceLoaded())
            HistoryStore.getInstance().save();
        
        super.destroyApp(unconditional);
    }
    
	public final Cancellable getMainScreen()
	{
        if (mainScreen == null) {
            try {
                Location loc;
                
                if (calendar.hasLocation())
                    loc = calendar.getLocation();
                else
                    loc = calendar.getDefaultLocation();

                // A null style goes to the panel, which picks its own layout by screen size.
                if (calendar.getPanelStyle() == null || 
                    calendar.getPanelStyle().equals("advanced"))
                {    
                    mainScreen = createMainPanel(loc);
                }
                else
                    mainScreen = new MainCanvas(loc);
            }
            catch (Exception e) {
                 // On any failure the screen falls back to a default MainCanvas, so
                 // getMainScreen() never returns null after this.
                 mainScreen = new MainCanvas();
                 e.printStackTrace();
            }
        }
        return mainScreen;
	}
    
    protected MainPanel createMainPanel(Location loc)
    {
        return new MainPanel(loc);
    }

    public final DatedValue[] getHistory()
    {
        return HistoryStore.getInstance().getEntries();
    }
    
    public final void clearHistory()
    {
        HistoryStore.getInstance().clearEntries();
    }
    
    public final void selectLocation(Location loc)
    {
        calendar.setLocation(loc);
        HistoryStore.getInstance().addEntry(loc);
    }
}
