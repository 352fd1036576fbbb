/*
 * Undoes the invalid-input state of a SearchForm when OK is chosen: it clears the field, removes
 * the warning at index 1, restores the Back command and the form's own listener, and re-enables
 * item events.
 */
package com.youdao.dic;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class InvalidInputListener implements CommandListener {
    private final SearchForm owner;
    
    InvalidInputListener(SearchForm owner) {
        this.owner = owner;
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        SearchForm.getLog().debug("Command handled");
        this.owner.inputField.setString("");
        this.owner.delete(1);
        this.owner.addCommand(this.owner.backCommand);
        this.owner.removeCommand(this.owner.okCommand);
        this.owner.setCommandListener(this.owner);
        SearchForm.clearIgnore(this.owner, false);
    }
}
