/*
 * Screen for translating typed text. It draws an input box above the results and opens a TextBox
 * when the box is tapped, or when onIdle runs while focus is on the box. On OK it builds a
 * translate URL from the text and loads it. paintInput wraps the stored text into at most
 * visibleLines lines, ending the last with "..." when text remains.
 */
package com.youdao.dic;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class XmlScreen extends BaseBox
  implements CommandListener
{
  /**
   * Half the space left after the bars, in font rows. For example, (320 - 30 - 30 - 20) / 2 / 16
   * gives 7 lines.
   */
  private int visibleLines = (ResourceHelper.selectedIndex - ResourceHelper.topBarImage.getHeight() - ResourceHelper.searchBarImage.getHeight() - ResourceHelper.barHeight) / 2 / this.fontHeight;
  private boolean showHint = true;
  /**
   * With 7 lines and a 16-pixel font this is 7 * 16 + 10 = 122.
   */
  private int boxHeight = this.visibleLines * ResourceHelper.fontHeight + 10;
  private Command backCommand = new Command("返回", Command.BACK, 0);
  private Command okCommand = new Command("确定", Command.OK, 0);
  private int margin = 5;
  /**
   * On a 240-wide screen this is 240 - 10 - 10 = 220 pixels of text width.
   */
  private int textWidth = ResourceHelper.screenWidth - 2 * this.margin - 10;
  private int textBoxHeight = this.visibleLines * ResourceHelper.fontHeight + 2;
  private int padding = 10;
  private TextBox textBox;
  private String inputText = "请输入中英文整句或段落";

  public XmlScreen(String url, byte[] postData, int mode)
  {
    super(url, postData, 2);
    this.atTop = true;
    this.focusIndex = -1;
    // Field initializers run after the BaseBox constructor returns, so boxHeight is already set
    // here; content then starts below the input area.
    this.topOffset = this.boxHeight;
    this.scrollOffset = this.boxHeight;
  }

  protected final void paintInput(Graphics graphics)
  {
    graphics.setColor(14675191);
    graphics.fillRect(0, ResourceHelper.topBarImage.getHeight() + ResourceHelper.tabBarImage.getHeight(), ResourceHelper.screenWidth, this.topOffset);
    graphics.setColor(7313103);
    graphics.drawLine(0, ResourceHelper.topBarImage.getHeight() + ResourceHelper.tabBarImage.getHeight() + this.topOffset, ResourceHelper.screenWidth, ResourceHelper.topBarImage.getHeight() + ResourceHelper.tabBarImage.getHeight() + this.topOffset);
    graphics.setColor(255, 255, 255);
    graphics.fillRect(this.margin, 50, this.textWidth + this.padding, this.textBoxHeight);
    graphics.setColor(7313103);
    graphics.drawRect(this.margin + 1, 50, this.textWidth + this.padding - 1, this.textBoxHeight);
    graphics.setColor(12505085);
    graphics.drawRect(this.margin, 49, this.textWidth + this.padding, this.textBoxHeight + 1);
    // A focusIndex of -1 means the input box has focus and gets the highlighted frame.
    if (this.focusIndex == -1)
    {
      graphics.setColor(1659880);
      graphics.fillRoundRect(this.margin - 1, 48, this.textWidth + this.padding + 3, this.textBoxHeight + 4, 5, 5);
      graphics.setColor(12241912);
      graphics.fillRoundRect(this.margin + 1, 50, this.textWidth + this.padding - 1, this.textBoxHeight, 5, 5);
    }
    graphics.setColor(0);
    // The hint is grey only while showHint is true; a submission clears showHint.
    if ((this.inputText.equals("请输入中英文整句或段落")) && (this.showHint))
      graphics.setColor(128, 128, 128);
    // wrap the text into lines that fit the box; the last visible line ends with "..." when text remains
    int pos = 0;
    int lineCount = 0;
    char[] chars = this.inputText.toCharArray();
    Vector lines = new Vector();
    // Each outer pass builds one line. It ends at the end of the text, at a newline (which is
    // consumed, not drawn), or before a character that would pass textWidth; that character starts
    // the next line.
    while (pos < chars.length)
    {
      StringBuffer line = new StringBuffer();
      int lineWidth = 0;
      while (true)
      {
        if (pos == chars.length)
        {
          lines.addElement(line.toString());
          break;
        }
        if (chars[pos] == '\n')
        {
          lines.addElement(line.toString());
          pos++;
          break;
        }
        int charWidth = this.font.charWidth(chars[pos]);
        if (lineWidth + charWidth > this.textWidth)
        {
          lines.addElement(line.toString());
          break;
        }
        lineWidth += charWidth;
        line.append(chars[pos]);
        pos++;
      }
      lineCount++;
      // Keep going until visibleLines lines exist. If text still remains, mark the last line and
      // stop, so text that needs 9 lines with 7 visible shows 7, the seventh ending in "...".
      if ((lineCount < this.visibleLines) || (pos >= chars.length) || (lines.isEmpty()))
        continue;
      String lastLine = (String)lines.lastElement();
      int length = lastLine.length();
      String shown = lastLine + "...";
      // Drop trailing characters until the line plus "..." fits the width.
      while (this.font.stringWidth(shown) > this.textWidth)
      {
        length--;
        shown = lastLine.substring(0, length) + "...";
      }
      lines.setElementAt(shown, lines.size() - 1);
      break;
    }
    int x = this.margin + 4;
    // Text starts one pixel inside the box top at 50 and steps down one font height per line.
    int y = 51;
    for (int index = 0; index < lines.size(); index++)
    {
      graphics.drawString((String)lines.elementAt(index), x, y, 0);
      y += ResourceHelper.fontHeight;
    }
  }

  public final void handlePointer(int x, int y)
  {
    // Hit area is the input box, with 5 extra pixels below it.
    if ((x > this.margin) && (y > 50) && (x < this.margin + this.textWidth + this.padding) && (y < 50 + this.textBoxHeight + 5))
    {
      this.focusIndex = -1;
      openTextBox();
    }
  }

  public final void onIdle()
  {
    if (this.focusIndex == -1)
      openTextBox();
  }

  public final void openTextBox()
  {
    // One TextBox, limited to 60 characters, is created once and cleared on later opens.
    if (this.textBox == null)
      this.textBox = new TextBox("请输入：", "", 60, TextField.ANY);
    else
      this.textBox.setString("");
    this.textBox.addCommand(this.okCommand);
    this.textBox.addCommand(this.backCommand);
    this.textBox.setCommandListener(this);
    ResourceHelper.display.setCurrent(this.textBox);
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == this.okCommand)
    {
      // Blank or whitespace-only input is ignored and the TextBox stays shown.
      if ("".equals(this.textBox.getString().trim()))
        return;
      this.inputText = this.textBox.getString().trim();
      if (this.inputText.length() > 60)
        this.inputText = this.inputText.substring(0, 60);
      ResourceHelper.display.setCurrent(Dic.mainScreen);
      // The text and IMEI are URL-encoded; keyFrom and vendor are appended as they are.
      String str = "http://fanyi.youdao.com/translate?i=" + ResourceHelper.urlEncode(this.inputText) + "&type=AUTO&doctype=xml&ue=utf8" + "&imei=" + ResourceHelper.urlEncode(ResourceHelper.imei) + "&keyfrom=" + AppSettings.keyFrom + "&vendor=" + AppSettings.vendor;
      // If a request is already running, the current page is marked pending before the flag is set
      // again.
      if (Dic.connecting)
        ((SearchScreen)ResourceHelper.currentPage).setPending(true);
      Dic.connecting = true;
      System.out.println("Fanyi:" + str);
      System.gc();
      this.showHint = false;
      load(str, null, true);
      System.gc();
    }
    else if (command == this.backCommand)
    {
      // Back loads nothing; it returns to the main screen and notifies an update.
      ResourceHelper.display.setCurrent(Dic.mainScreen);
      SearchScreen.notifyUpdate(true);
    }
  }
}
