/*
 * Shows a list of help topics loaded from a localized help properties resource, with each row
 * titled by the localized string for its topic key. Selecting a row opens a read-only TextBox that
 * holds that key's text. Back on the text box returns to this list, and back on the list leaves it
 * through Navigator. The topics vector and the list rows share one index order, which the select
 * handler depends on.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.HelpTable;
import com.evlalio.alsalah.Strings;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

public class HelpView extends BaseListScreen implements CommandListener
{
    private final HelpTable helpTexts;
    private final Vector topics;
    private TextBox textBox;
    
    public HelpView()
    {
        super(Strings.getString("help"), List.IMPLICIT);
        
        helpTexts = (HelpTable)Strings.loadProperties(
            "/com/evlalio/alsalah/locale/help", "properties", new HelpTable());
        topics = helpTexts.getKeys();
        
        for (int i = 0; i < topics.size(); i++) {
            append(Strings.getString((String)topics.elementAt(i)), null);
        }
        
        addCommand(new Command(Strings.getString("back"), Command.BACK, 0));
        addCommand(new Command(Strings.getString("select"), Command.ITEM, 1));
        setCommandListener(this);
    }
    
    //
    // Event notifications (API)
    //
    
    public void commandAction(Command cmd, Displayable screen)
    {
        int cmdType = cmd.getCommandType();
        
        if (cmd == List.SELECT_COMMAND || cmdType == Command.ITEM) {
            int index = getSelectedIndex();
            if (index < 0)
                return; // nothing selected!
            
            String key = (String)topics.elementAt(index);
            String text = (String)helpTexts.get(key);
            // The maximum size is the text's own length, so the text fits exactly, and the title
            // is the selected row's label.
            textBox = new TextBox(getString(index), text, 
                   text.length(), javax.microedition.lcdui.TextField.UNEDITABLE);
            textBox.addCommand(new Command(Strings.getString("back"), Command.BACK, 0));
            textBox.setCommandListener(this);
            Navigator.show(textBox);
        }
        else
        if (cmdType == Command.CANCEL || cmdType == Command.BACK)
        {
            // The same listener serves both screens, so the source displayable decides: back on
            // the list leaves it, and back on the text box returns to the list.
            if (screen == this) {
                Navigator.back();                
            }
            else {
                Navigator.show(this);
            }
            
            // A new text box is built on each select, so the old one loses its listener and
            // reference once it is left.
            if (textBox != null) {
                textBox.setCommandListener(null);
                textBox = null;
            }
        }
    }
}
