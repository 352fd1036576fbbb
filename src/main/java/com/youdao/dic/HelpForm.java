/*
 * Shows fixed usage steps and number-key shortcuts; its back command returns to the main screen
 * and calls DictResultPage.notifyWaiters(true).
 */
package com.youdao.dic;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpForm extends Form implements CommandListener
{
	public HelpForm(String name)
	{
		super(name);
		backCommand = new Command("返回", Command.BACK, 0);
		append("    操作方法:\n\n");
		append("1.按右键进入单词/句子输入界面\n\n");
		append("2.输入单词每个字母后，输入框下面都有联想单词，可以选中联想单词进行查询\n\n");
		append("3.单词解释输入确认后会查询本地解释\n\n");
		append("4.在本地解释界面点击下面的链接后会查询网络释义\n\n");
		append("5.在翻译界面输入确认后会直接查询网络翻译\n\n\n");
		append("    快捷键:\n\n");
		append("1.数字键1和7为向上和向下翻页\n\n");
		append("2.数字键4为网络释义快捷键\n\n");
		append("注：以上快捷键不适用于moto手机\n\n");
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if(command == backCommand)
		{
			AppResources.display.setCurrent(Dic.mainScreen);
			// The notify call comes after the display switch, so it runs once the main screen is
			// current.
			DictResultPage.notifyWaiters(true);
		}
	}

	private Command backCommand;
}
