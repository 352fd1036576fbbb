package com.youdao.dic;

/**
 * Base layout for dictionary pages, setting the visible height, first row and row pitch from the
 * font.
 */
public class DictBasePage extends RichTextPage {
	public DictBasePage() {
		super();
		visibleHeight = AppResources.contentHeight - offsetY;
		if (AppResources.fullScreen) {
			top = 50 + offsetY;
			visibleHeight = AppResources.contentHeight - offsetY;
		}
		currentRow = 1;
		lineHeight = font.getHeight();
		// Rows are one pixel taller than the font, leaving a gap between lines.
		rowHeight = lineHeight + 1;
	}
}
