/*
 * Builds its rows once, leaving some out by edition: the "basic" setting drops the show-last flag,
 * the view mode and the history size, and the "fullscreen" setting adds a fullscreen flag.
 * isFinished copies the shared settings into the rows, and commandAction maps each row index back
 * to a setting value and writes it. Themes and languages are picked by row index, so their vectors
 * must stay in the same order as the rows. A changed theme, language or view mode calls
 * Navigator.reset before Navigator.back.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.PropertyTable;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.mobile.SettingsStore;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * The options. The form is filled from the settings each time it is shown, and OK writes back
 * what was changed. A new theme, language or view mode rebuilds the screens.
 */
public final class OptionsScreen extends BaseForm implements CommandListener {

    /**
     * Indexed by the row of viewChoice: row 0 is advanced and row 1 is simple.
     */
    private static final String[] viewModes = {"advanced", "simple"};
    /**
     * Row i stands for an adjustment of i - 2, so row 2 is no adjustment; isFinished adds 2 and
     * commandAction subtracts 2.
     */
    private static final String[] adjustments = {"-2", "-1", "0", "1", "2"};

    private final AppSettings settings = SettingsStore.getInstance();
    private final Vector themes = Strings.getThemes();
    /**
     * Filled in the constructor, one code for each language row, so a selected row index gives
     * back its language code.
     */
    private final Vector languages = new Vector();

    private ChoiceGroup themeChoice, languageChoice, imamChoice, adjustChoice, flagChoice, viewChoice;
    private TextField historyField;
    // Row of each flag in flagChoice, -1 where the edition does not offer it.
    private int showLastRow = -1, fullscreenRow = -1;

    public OptionsScreen() {
        super(Strings.getString("options"));

        themeChoice = new ChoiceGroup(Strings.getString("theme"), Choice.EXCLUSIVE);
        for (int i = 0; i < themes.size(); i++)
            themeChoice.append(Strings.getString((String)themes.elementAt(i)), null);
        append(themeChoice);

        // locale.properties maps each offered language code to its name.
        PropertyTable languageNames = Strings.getLanguages();
        languageChoice = new ChoiceGroup(Strings.getString("language"), Choice.EXCLUSIVE);
        // The keys come in the table's own order, but each code goes into languages and
        // languageChoice in the same step, so the two stay in step.
        for (Enumeration e = languageNames.keys(); e.hasMoreElements();) {
            String code = (String)e.nextElement();
            languages.addElement(code);
            languageChoice.append(languageNames.getString(code), null);
        }
        append(languageChoice);

        imamChoice = new ChoiceGroup(Strings.getString("asr"), Choice.EXCLUSIVE,
                new String[] {Strings.getString("hanafi"), Strings.getString("shafai")}, null);
        append(imamChoice);
        adjustChoice = new ChoiceGroup(Strings.getString("hijri_adjust"), Choice.EXCLUSIVE, adjustments, null);
        append(adjustChoice);

        boolean basic = Navigator.getBooleanSetting("basic");
        flagChoice = new ChoiceGroup(null, Choice.MULTIPLE);
        flagChoice.append(Strings.getString("clock_24"), null);
        flagChoice.append(Strings.getString("show_next_fajr"), null);
        // append returns the new row's index, so the optional rows need no counting later: with
        // basic false and fullscreen true the rows are 2 and 3; with basic true, fullscreen takes
        // row 2.
        if (!basic) showLastRow = flagChoice.append(Strings.getString("show_last"), null);
        if (Navigator.getBooleanSetting("fullscreen"))
            fullscreenRow = flagChoice.append(Strings.getString("fullscreen"), null);
        append(flagChoice);

        // Only the editions with a history and a panel view offer these.
        if (!basic) {
            viewChoice = new ChoiceGroup(Strings.getString("view_mode"), Choice.EXCLUSIVE,
                    new String[] {Strings.getString("view_advanced"), Strings.getString("view_simple")}, null);
            append(viewChoice);
            historyField = new TextField(Strings.getString("history_size"), "", 2, TextField.NUMERIC);
            append(historyField);
        }

        addCommand(new Command(Strings.getString("ok"), Command.OK, 1));
        addCommand(new Command(Strings.getString("cancel"), Command.CANCEL, 1));
        setCommandListener(this);
    }

    /**
     * Fills the form from the settings, so a cancelled change is not shown again.
     */
    public final boolean isFinished() {
        // indexOf gives -1 for a theme or language not offered, and Math.max turns that into the
        // first row.
        themeChoice.setSelectedIndex(Math.max(0, themes.indexOf(settings.getTheme())), true);
        languageChoice.setSelectedIndex(Math.max(0, languages.indexOf(settings.getLanguage())), true);
        imamChoice.setSelectedIndex(settings.getImam() == 1 ? 0 : 1, true);
        int adjust = settings.getHijriAdjust() + 2;
        // For example, an adjustment of -1 selects row 1, while a stored 5 gives 7, which is out
        // of range and falls back to row 2.
        adjustChoice.setSelectedIndex(adjust >= 0 && adjust < adjustments.length ? adjust : 2, true);
        flagChoice.setSelectedIndex(0, settings.is24Hour());
        flagChoice.setSelectedIndex(1, settings.isShowNextFajr());
        if (showLastRow >= 0) flagChoice.setSelectedIndex(showLastRow, settings.isShowLast());
        if (fullscreenRow >= 0) flagChoice.setSelectedIndex(fullscreenRow, settings.isFullscreen());
        if (viewChoice != null) {
            viewChoice.setSelectedIndex("simple".equals(settings.getViewMode()) ? 1 : 0, true);
            historyField.setString("" + settings.getHistoryMax());
        }
        // Always true once the rows are refilled.
        return true;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            boolean rebuild = false;

            // The selected row of the exclusive theme choice indexes the themes vector, giving the
            // theme key to store.
            String theme = (String)themes.elementAt(themeChoice.getSelectedIndex());
            if (!theme.equals(settings.getTheme())) {
                settings.setTheme(theme);
                // On a display without colour, updateColorMode stores monochrome in place of the
                // chosen theme before applying it.
                ImageLoader.updateColorMode(Navigator.getDisplay(), theme);
                rebuild = true;
            }
            String language = (String)languages.elementAt(languageChoice.getSelectedIndex());
            if (!language.equals(settings.getLanguage())) {
                settings.setLanguage(language);
                // The locale is switched here so the screens that Navigator.reset rebuilds read
                // the new language.
                Strings.setLocale(language, settings.getCountry());
                rebuild = true;
            }
            // The reverse of isFinished: row 0 (Hanafi) is stored as 1 and row 1 (Shafi) as 2.
            int imam = imamChoice.getSelectedIndex() == 0 ? 1 : 2;
            if (imam != settings.getImam()) settings.setImam(imam);
            // Rows 0 to 4 give -2 to 2.
            settings.setHijriAdjust(adjustChoice.getSelectedIndex() - 2);
            settings.set24Hour(flagChoice.isSelected(0));
            settings.setShowNextFajr(flagChoice.isSelected(1));
            if (showLastRow >= 0) settings.setShowLast(flagChoice.isSelected(showLastRow));
            if (fullscreenRow >= 0) settings.setFullscreen(flagChoice.isSelected(fullscreenRow));
            if (viewChoice != null) {
                // No view mode yet shows as advanced, and stays unset until another is chosen.
                int mode = viewChoice.getSelectedIndex();
                if (mode != ("simple".equals(settings.getViewMode()) ? 1 : 0)) {
                    settings.setViewMode(viewModes[mode]);
                    rebuild = true;
                }
                // An empty field keeps the stored history size.
                if (historyField.getString().length() > 0)
                    settings.setHistoryMax(Integer.parseInt(historyField.getString()));
            }

            // Screens read their strings and colours when they are built.
            if (rebuild) Navigator.reset();
        }
        // Runs for OK and Cancel alike; Cancel writes nothing, and isFinished refills the rows
        // from the settings.
        Navigator.back();
    }
}
