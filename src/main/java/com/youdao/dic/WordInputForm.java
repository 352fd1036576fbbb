/*
 * Collects a word to look up through a text field, OK and Back commands, and, when choices is set,
 * a list whose picks start a search. On OK, empty or invalid text swaps in an error line and a
 * one-shot listener. The awaitingReset flag marks that item 1 is that error line, so either the
 * next edit or that listener removes it and restores Back and this form as listener. Valid text is
 * cut to 60 characters and becomes the search box prompt; then the main screen is shown and a
 * lookup thread starts.
 */
package com.youdao.dic;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class WordInputForm extends Form implements Runnable, CommandListener,
        ItemStateListener {
    private static int[] cjkRange = {0x4E00, 0x9FFF};
    private static int[] cjkExtARange = {0x3400, 0x4DBF};
    private static int[] cjkCompatRange = {0xF900, 0xFAFF};

    TextField inputField;
    Command backCommand = new Command("返回", Command.BACK, 0);
    private Command okCommand = new Command("确定", Command.OK, 0);
    DictionaryLoader engine;
    ChoiceGroup choices = null;

    /**
     * Returns true as soon as any character is a CJK ideograph in one of the three ranges, or an
     * ASCII letter or digit. Punctuation alone or an empty string gives false, so "!?" fails but
     * "!a" passes.
     */
    private static boolean isValidInput(final String text) {
        int code;
        int i;
        char ch;

        for (i = 0; i < text.length(); i++) {
            ch = text.charAt(i);

            char temp = ch;
            char lower = ch;

            if (((code = ch & 0xffff) >= cjkRange[0] && code <= cjkRange[1])
                    || (code >= cjkExtARange[0] && code <= cjkExtARange[1])
                    || (code >= cjkCompatRange[0] && code <= cjkCompatRange[1])) {
                return true;
            } else if (((lower >= 'a') && (lower <= 'z'))
                    || ((temp >= 'A') && (temp <= 'Z'))
                    || ((lower >= '0') && (lower <= '9'))) {
                return true;
            }
        }
        return false;
    }

    public WordInputForm(String title) {
        super(title);
        // The field takes at most 60 characters. The same limit is applied again to the trimmed
        // text before a search.
        inputField = new TextField("请输入：", "", 60, TextField.ANY);
        // The thread only copies Dic.instance.dictionary into engine, so engine may still be null
        // just after construction.
        Thread t = new Thread(this);

        t.start();
        append(inputField);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
        setItemStateListener(this);
    }

    public void commandAction(Command _command, Displayable _displayable) {
        if (_command == okCommand) {
            // This test uses the untrimmed text, so input made only of spaces passes it and is
            // rejected below as invalid instead.
            if ("".equals(inputField.getString())) {
                // Index 0 is the field. Whatever item follows it is removed before the new message
                // is appended.
                if (size() > 1) {
                    delete(1);
                }
                // The flag is set before the message is appended, so while it is true item 1 is
                // this message; itemStateChanged relies on that when it deletes item 1.
                awaitingReset = true;
                this.removeCommand(backCommand);
                append("您输入的单词为空，请重新输入");
                this.setCommandListener(new ResetInputListener(this));
                return;
            }
            if (!isValidInput(inputField.getString().trim())) {
                log.debug("Illegal");
                awaitingReset = true;
                if (size() > 1) {
                    delete(1);
                }
                this.removeCommand(backCommand);
                append("您输入的单词不合法，请重新输入");
                this.setCommandListener(new IllegalInputListener(this));
                return;
            }
            String input = inputField.getString().trim();

            if (input.length() > 60) {
                input = input.substring(0, 60);
            }
            ResourceHelper.searchBox.inputPrompt = input;
            startSearch();
        } else if (_command == backCommand) {
            ResourceHelper.display.setCurrent(Dic.mainScreen);
            SearchScreen.notifyUpdate(true);
        }
    }

    private void startSearch() {
        ResourceHelper.display.setCurrent(Dic.mainScreen);
        DefinitionLookupThread dt = new DefinitionLookupThread(this);

        dt.start();
    }

    public void itemStateChanged(Item item) {
        // The user edited after an error, so the message is dropped and the changes the OK handler
        // made are undone.
        if (awaitingReset) {
            delete(1);
            this.addCommand(backCommand);
            this.setCommandListener(this);
            awaitingReset = false;
        }
        log.debug(new StringBuffer().append("State changed [text=").append(
                inputField.getString()).append("]").toString());
        if (item == inputField) {
            log.debug(new StringBuffer().append("arg0 == tfield, State changed [text=").append(
                    inputField.getString()).append("]").toString());
            // Clearing the field or making it invalid removes the item after the field. Only valid
            // text starts a new SuggestLoadThread, one per edit.
            if ("".equals(inputField.getString().trim())) {
                if (size() > 1) {
                    delete(1);
                }
            } else {
                if (!isValidInput(inputField.getString().trim())) {
                    if (size() > 1) {
                        delete(1);
                    }
                } else {
                    log.debug(new StringBuffer().append("finish arg0, State changed [text=").append(
                            inputField.getString()).append("]").toString());
                    searchThread = new SuggestLoadThread(this);
                    searchThread.start();
                }
            }
        } else {
            // A pick copies the chosen entry into the field and clears its flag so the same entry
            // can be picked again. If several entries are flagged, the last one wins. The pick
            // then searches as OK does, but without the validity check.
            if ((item == choices) && (choices != null)) {
                boolean[] flags = new boolean[choices.size()];

                choices.getSelectedFlags(flags);
                for (int index = 0; index < flags.length; index++) {
                    if (flags[index]) {
                        inputField.setString(choices.getString(index));
                        flags[index] = false;
                    }
                }
                choices.setSelectedFlags(flags);
                String input = inputField.getString().trim();

                if (input.length() > 60) {
                    input = input.substring(0, 60);
                }
                ResourceHelper.searchBox.inputPrompt = input;
                startSearch();
            }
        }
    }

    /**
     * Holds the latest suggestion thread. Each valid edit replaces it without stopping the one
     * before.
     */
    private Thread searchThread = null;

    private Object lock = new Object();

    private boolean awaitingReset = false;

    private static final Logger log = Logger.getLogger(WordInputForm.class.getName());

    public void run() {
        engine = Dic.instance.dictionary;
    }

    /**
     * Lets the listeners clear the flag after they remove the message themselves, so the next edit
     * does not delete item 1 again. Returns false whatever value is passed.
     */
    static boolean clearPending(WordInputForm form, boolean value) {
        form.awaitingReset = false;
        return false;
    }

    static Logger getLogger() {
        return log;
    }

    static Object getLock(WordInputForm owner) {
        return owner.lock;
    }

    static Thread getSearchThread(WordInputForm owner) {
        return owner.searchThread;
    }
}
