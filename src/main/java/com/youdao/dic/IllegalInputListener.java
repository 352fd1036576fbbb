/*
 * Runs when the user acts on the invalid-word message. It empties the text field, removes the
 * message at index 1, and gives the form back its Back command and its own listener.
 */
package com.youdao.dic;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class IllegalInputListener implements CommandListener {
    private final WordInputForm form;

    IllegalInputListener(WordInputForm form) {
        this.form = form;
    }

    public final void commandAction(final Command command,
                                    final Displayable displayable) {
        WordInputForm.getLogger().debug("Command handled");
        form.inputField.setString("");
        form.delete(1);
        form.addCommand(form.backCommand);
        form.setCommandListener(form);
        // Clearing the flag stops the form's next itemStateChanged call from deleting item 1 a
        // second time.
        WordInputForm.clearPending(form, false);
    }
}
