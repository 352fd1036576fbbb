package com.youdao.dic;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Command handler for the exit confirmation form: exits on OK,
 * returns to the owner canvas on cancel.
 */
final class MenuCommandListener implements CommandListener {
	
	private final Command okCommand;
	private final Command cancelCommand;
	private final MainCanvas owner;
	
	MenuCommandListener(MainCanvas owner, Command ok,
			Command cancel) {
		this.owner = owner;
		okCommand = ok;
		cancelCommand = cancel;	
	}
	
	public final void commandAction(Command c, Displayable d) {
		// Commands are matched by identity against the two passed in; any other command is
		// ignored.
		if (c == okCommand) {
			Dic.instance.exitApp();
		} else if (c == cancelCommand) {
			AppResources.display.setCurrent(owner);
		}
	}
}
