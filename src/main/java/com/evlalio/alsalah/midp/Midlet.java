/*
 * Navigator subclass that supplies default settings, builds the home screen from stored
 * preferences, and reaches location history through HistoryStore. getHomeScreen creates the screen
 * once and caches it in homeScreen. selectLocation records a location both as the preferences'
 * last location and as a new history entry. destroyApp saves the history only when a PrayerStore
 * instance has been loaded.
 */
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
    
    protected void initSettings()
    {
        // True when the microedition.profiles property contains "MIDP-2". The same Boolean sets
        // both the midp2 flag and the fullscreen default.
        Boolean midp20 = new Boolean(
                System.getProperty("microedition.profiles").indexOf("MIDP-2") >= 0
        );
        settings.put("edition",    "Standard");
        settings.put("basic",      new Boolean(false));
        settings.put("dstchoice",  new Integer(1));                        
        settings.put("midp2",      midp20);
        settings.put("fullscreen", midp20);        
    }
    
    public void destroyApp(boolean unconditional)
    {
        if (PrayerStore.isInstanceLoaded())
            HistoryStore.getInstance().save();
        
        super.destroyApp(unconditional);
    }
    
	public final Cancellable getHomeScreen()
	{
        if (homeScreen == null) {
            try {
                Location loc;
                
                // With show-last enabled, the last chosen location takes precedence over the
                // configured one.
                if (preferences.isShowLast())
                    loc = preferences.getLastLocation();
                else
                    loc = preferences.getLocation();

                // A null or "advanced" view mode builds a MainPanel through the factory below, and
                // any other mode builds a MainCanvas.
                if (preferences.getViewMode() == null || 
                    preferences.getViewMode().equals("advanced"))
                {    
                    homeScreen = createMainPanel(loc);
                }
                else
                    homeScreen = new MainCanvas(loc);
            }
            catch (Exception e) {
                 // On any failure the screen falls back to a default MainCanvas, so
                 // getHomeScreen() never returns null after this.
                 homeScreen = new MainCanvas();
                 e.printStackTrace();
            }
        }
        return homeScreen;
	}
    
    /**
     * Protected factory, so a subclass can supply its own panel for the same location.
     */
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
        preferences.setLastLocation(loc);
        HistoryStore.getInstance().addEntry(loc);
    }
}
