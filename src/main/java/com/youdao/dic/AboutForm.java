/*
 * Builds a fixed information form showing the app version and the local dictionary's English and
 * Chinese word counts, and returns to the main screen on its back command.
 */
package com.youdao.dic;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AboutForm extends Form implements CommandListener
{
	public AboutForm()
	{
		super("\u5173\u4E8E");
		backCommand = new Command("\u8FD4\u56DE", Command.BACK, 0);
		// Both counts are read once, while the form is built, so later dictionary changes appear
		// only in a newly created AboutForm.
		int en = Dic.instance.dictionary.getEnglishWordCount();
		int cn = Dic.instance.dictionary.getChineseWordCount();
		append("\u660E\u4E66\u5B57\u5178\n");
		append((new StringBuffer()).append("  J2ME ").append(Dic.version).append(" \u7248\n").toString());
		append("  cidian.example\n");
		append("  @2011 \u6668\u661F\u79D1\u6280\n");
		append("  All rights reserved\n");
		append("  \u90E8\u5206\u89E3\u91CA\u6765\u6E90\u4E8E\u300A\u65B0\u6C49\u82F1\u5927\u8F9E\u5178\u300B\n\n");
		append((new StringBuffer()).append("\u672C\u5730\u6536\u5F55\u82F1\u6587\u8BCD\u6C47").append(en).append("\u6761\n").toString());
		append((new StringBuffer()).append("\u672C\u5730\u6536\u5F55\u4E2D\u6587\u8BCD\u6C47").append(cn).append("\u6761\n").toString());
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		// Commands are compared by identity, so only this form's own back command switches the
		// display to Dic.mainScreen and any other command is ignored.
		if(command == backCommand)
			AppResources.display.setCurrent(Dic.mainScreen);
	}

	private Command backCommand;
}
