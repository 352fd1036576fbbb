package com.youdao.dic;

import java.io.DataInput;
import java.io.IOException;

/**
 * Text strings of one dictionary file, read by position.
 */
public final class TextSection extends FileSource {

  public TextSection(final String prefix, final int id, final int serial)
          throws IOException {
    super(DictionaryLoader.buildPath(prefix, id, serial, false), false);
  }
  
  /**
   * read the (id + 1)-th text string in the text section
   * @param id the string id
   * @return text string
   */
  public final String readString(final int id) throws IOException {
    // Each string is a signed 16-bit length followed by that many UTF-8 bytes; reaching id reads
    // past every earlier string, so the cost grows with id.
    DataInput input = openInput();
    byte[] buffer = new byte[1024];
    String r = null;
    
    for (int i = 0; i <= id; ++i) {
      int textLen = input.readShort();
      if (i == id) {
        if (textLen > buffer.length)
          buffer = new byte[textLen];
        input.readFully(buffer, 0, textLen);
        r = new String(buffer, 0, textLen, "utf-8");
      } else {
        input.skipBytes(textLen);
      }
    }

    // A negative id skips the loop and gives null.
    return r;
  }

}
