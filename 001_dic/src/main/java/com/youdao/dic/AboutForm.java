package com.youdao.dic;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 关于对话框，显示版本、获取字典个数
 */
public final class AboutForm extends Form implements CommandListener {

	private Command backCommand = new Command("返回", Command.BACK, 0);

	public AboutForm() {
		super("关于");
		int englishCount = Dic.library.wordIndex.getEnglishCount();
		int chineseCount = Dic.library.wordIndex.getChineseCount();
		append("蓝海辞典\n");
		append("  J2ME " + Dic.version + " 版\n");
		append("  dict.example\n");
		append("  @2011 蓝海科技\n");
		append("  All rights reserved\n");
		append("  部分解释来源于《新汉英大辞典》\n\n");
		append("本地收录英文词汇" + englishCount + "条\n");
		append("本地收录中文词汇" + chineseCount + "条\n");
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable screen) {
		if (command == backCommand) {
			ResourceHelper.display.setCurrent(Dic.mainScreen);
		}
	}
}
