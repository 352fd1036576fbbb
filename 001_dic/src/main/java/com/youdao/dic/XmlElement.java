package com.youdao.dic;

import java.util.Vector;

public final class XmlElement extends XmlHttpClient
{
  private Vector items = new Vector();

  public final int size()
  {
    return this.items.size();
  }

  public final XmlAttribute isNameStart(int index)
  {
    XmlAttribute attribute = null;
    if (this.items.size() > index)
      attribute = (XmlAttribute)this.items.elementAt(index);
    return attribute;
  }

  public final void clear()
  {
    this.items.removeAllElements();
  }

  final XmlAttribute add(XmlAttribute attribute)
  {
    this.items.addElement(attribute);
    return attribute;
  }
}
