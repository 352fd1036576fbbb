/*
 * Sizes the view below the top offset, lowers its top by 50 while loading, and makes each row one
 * pixel taller than the font.
 */
package com.youdao.dic;

public class BaseCanvas extends ContentPage
{
  public BaseCanvas()
  {
    this.viewHeight = (ResourceHelper.scrollOffset - this.topOffset);
    if (ResourceHelper.loading)
    {
      this.viewTop = (this.topOffset + 50);
      this.viewHeight = (ResourceHelper.scrollOffset - this.topOffset);
    }
    this.topRow = 1;
    this.fontHeight = this.font.getHeight();
    this.rowHeight = (this.fontHeight + 1);
  }
}
