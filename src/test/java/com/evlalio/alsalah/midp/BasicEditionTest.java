package com.evlalio.alsalah.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlalio.alsalah.Phone;
import com.evlalio.alsalah.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
@Phone.Start("com.evlalio.alsalah.midp.Navigator")
public class BasicEditionTest {

    @Test
    public void homeShowsTodaysTimes() {
        MainCanvas home = (MainCanvas)Ui.waitFor(MainCanvas.class);
        PrayerTimesScreen view = (PrayerTimesScreen)Ui.field(home, MainCanvas.class, "renderer");
        String[] values = (String[])Ui.field(view, PrayerTimesScreen.class, "values");
        System.out.println(java.util.Arrays.asList(values));
        assertEquals("Makkah, Saudia Arabia", view.getLocation().toString());
        assertTrue(values[1].matches("\\d+:\\d\\d"));
    }
}
