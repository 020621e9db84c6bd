/*
 * Form offering an exclusive choice between sorting locations by city or by country, with a 0–100
 * progress gauge. The sort command starts a BackgroundSorter over the location store, using the
 * chosen index, and this view receives progress as its ProgressListener. The commands swap with
 * the state: while a sort runs only stop is offered, stop restores sort and back, and completion
 * shows "done" and adds only back. The sorter is created on first use and reused afterwards.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.BackgroundSorter;
import com.evlalio.alsalah.ProgressListener;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.mobile.LocationStore;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public class SortView extends BaseForm implements CommandListener, ProgressListener
{
    private ChoiceGroup sortChoice;
    private Gauge progressGauge;
    private Command sortCommand,
                    backCommand,
                    stopCommand;
    private BackgroundSorter sorter;
    
    public SortView()
    {
        super(Strings.getString("sort"));
            
        sortChoice = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, 
                new String[] {
                    Strings.getString("sort_by_city"),
                    Strings.getString("sort_by_country") 
                }, null);
            
        progressGauge = new Gauge(" ", false, 100, 0);
            
        sortCommand = new Command(Strings.getString("sort"), Command.ITEM, 1);
        backCommand = new Command(Strings.getString("back"), Command.BACK, 1);
        stopCommand = new Command(Strings.getString("stop"), Command.STOP, 1);
            
        addItems();
            
        addCommand(sortCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    private void addItems()
    {
        append(sortChoice);
        append(progressGauge);
    }
    
    //
    // Event notifications (API)
    //
    
    public void commandAction(Command cmd, Displayable screen)
    {
        // Back is offered only while no sort is running, because the sort branch below removes it
        // until stop or completion.
        if (cmd.getCommandType() == Command.CANCEL || cmd.getCommandType() == Command.BACK) {
            Navigator.back();
            return;
        }
        
        if (cmd.getCommandType() == Command.ITEM) {
            progressGauge.setLabel(Strings.getString("sorting"));
            removeCommand(sortCommand);
            removeCommand(backCommand);
            addCommand(stopCommand);
            // Index 0 means city and 1 means country, following the order of the constructor's
            // array.
            getSorter().start(sortChoice.getSelectedIndex());
        }
        else
        if (cmd.getCommandType() == Command.STOP) {
            progressGauge.setLabel(" ");
            removeCommand(stopCommand);
            addCommand(sortCommand);
            addCommand(backCommand);
            getSorter().stop();
        }
    }

    public final void onProgress(int percent)
    {
        // The percentage goes straight into the gauge, whose maximum is 100.
        progressGauge.setValue(percent);
    }
    
    public final void onDone()
    {
        // The sort command is not added back, so after completion back is the only command left.
        progressGauge.setLabel(Strings.getString("done"));
        removeCommand(stopCommand);
        addCommand(backCommand);
    }
    
    private BackgroundSorter getSorter()
    {
        if (sorter == null)
            sorter =  new BackgroundSorter(LocationStore.getInstance(), this);
        
        return sorter;
    }
}
