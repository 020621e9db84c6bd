package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.d;
import com.evlalio.alsalah.h;
import com.evlalio.alsalah.k;
import com.evlalio.alsalah.o;
import com.evlalio.alsalah.me.c;

/**
 * Alsalah MIDlet - Midp1 version
 *
 */
public class AlSalah1 extends z
{
    /**
     * Create a new <code>AlSalah1</code> object instance.
     * @throws InstantiationException 
     */
    public AlSalah1() throws InstantiationException
    {
    }
    
    protected final void a_2()
    {
        // The platform profile string is searched for "MIDP-2", so a device listing several
        // profiles still counts as MIDP-2 if any of them matches.
        Boolean midp2 = new Boolean(System.getProperty("microedition.profiles").indexOf("MIDP-2") >= 0);
        
        a_7.put("edition"         , "Standard");
        a_7.put("basic"           , new Boolean(false));
        a_7.put("dstchoice"       , new Integer(1));
        a_7.put("midp2"           , midp2);
        // Full screen is turned on only where MIDP-2 was found, so it follows the same flag.
        a_7.put("fullscreen"      , midp2);
    }
    
    @Override
    public void destroyApp(boolean unconditional)
    {
		if (o.a()) c.a_4().a_3();
        super.destroyApp(unconditional);
    }    
    
    public final h a_5()
    {
        // The panel is built once and reused; later calls return the same instance.
        if (a_8 == null)
        {
            try
            {
                d config = a_10.c_2() ? a_10.b() : a_10.a_2();
                
                // A null setting or "advanced" gives the full panel; any other value gives the
                // simpler one.
                if (a_10.d_3() == null || a_10.d_3().equals("advanced"))
                    a_8 = createPanel(config);
                else
                    a_8 = new aa(config);
            }
            catch (Exception e)
            {
                // On any failure a default panel is used, so this method never returns null.
                a_8 = new aa();
                e.printStackTrace();
            }
        }
        
        return a_8;
    }
    
    protected static MainPanel createPanel(d config)
    {
        return new MainPanel(config);
    }
    
    public final k[] a_6() 
    {
        return c.a_4().b();
    }
    
    public final void b_2()
    {
        c.a_4().b_2();
    }
    
    public final void a(d config)
    {
        // The config is handed to a_10 before it reaches the shared instance.
        a_10.b(config);
        c.a_4().a(config);
    }
}
