/*
 * Sets up the app on top of Navigator by filling default settings, choosing a home screen from
 * stored preferences and passing location history to the shared HistoryStore. The home screen is
 * built once, on the first call, and kept in homeScreen for later calls. If reading preferences
 * throws, a plain MainCanvas is used instead. On exit, history is saved only when PrayerStore
 * reports its instance as loaded.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Cancellable;
import com.evlalio.alsalah.DatedValue;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.PrayerStore;
import com.evlalio.alsalah.mobile.HistoryStore;

/**
 * Alsalah MIDlet - Midp1 version
 *
 */
public class AlSalah1 extends Navigator
{
    /**
     * Create a new <code>AlSalah1</code> object instance.
     * @throws InstantiationException 
     */
    public AlSalah1() throws InstantiationException
    {
    }
    
    protected final void initSettings()
    {
        // The profile string is searched for "MIDP-2", so a value such as "MIDP-2.0" gives true,
        // and this one flag also turns on fullscreen.
        Boolean midp2 = new Boolean(System.getProperty("microedition.profiles").indexOf("MIDP-2") >= 0);
        
        settings.put("edition"         , "Standard");
        settings.put("basic"           , new Boolean(false));
        settings.put("dstchoice"       , new Integer(1));
        settings.put("midp2"           , midp2);
        settings.put("fullscreen"      , midp2);
    }
    
    @Override
    public void destroyApp(boolean unconditional)
    {
		// History is saved before super.destroyApp runs.
		if (PrayerStore.isInstanceLoaded()) HistoryStore.getInstance().save();
        super.destroyApp(unconditional);
    }    
    
    public final Cancellable getHomeScreen()
    {
        if (homeScreen == null)
        {
            try
            {
                Location config = preferences.isShowLast() ? preferences.getLastLocation() : preferences.getLocation();
                
                // A missing view mode counts as "advanced" and gives a MainPanel, while any other
                // value gives a MainCanvas.
                if (preferences.getViewMode() == null || preferences.getViewMode().equals("advanced"))
                    homeScreen = createPanel(config);
                else
                    homeScreen = new MainCanvas(config);
            }
            catch (Exception e)
            {
                // This fallback canvas is built without any location.
                homeScreen = new MainCanvas();
                e.printStackTrace();
            }
        }
        
        return homeScreen;
    }
    
    protected static MainPanel createPanel(Location config)
    {
        return new MainPanel(config);
    }
    
    public final DatedValue[] getHistory() 
    {
        return HistoryStore.getInstance().getEntries();
    }
    
    public final void clearHistory()
    {
        HistoryStore.getInstance().clearEntries();
    }
    
    public final void selectLocation(Location config)
    {
        // The config is handed to the preferences before it reaches the history.
        preferences.setLastLocation(config);
        HistoryStore.getInstance().addEntry(config);
    }
}
