package com.youdao.dic;

public class DictBasePage extends RichTextPage {
	public DictBasePage() {
		super();
		visibleHeight = AppResources.selected - offsetY;
		if (AppResources.fullScreen) {
			top = 50 + offsetY;
			visibleHeight = AppResources.selected - offsetY;
		}
		currentRow = 1;
		lineHeight = font.getHeight();
		rowHeight = lineHeight + 1;
	}
}
