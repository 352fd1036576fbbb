/*
 * Receives XML parse events: element start and end, text, and document end.
 */
package com.youdao.dic;

public abstract interface XmlHandler
{
  public abstract void startElement(String name, XmlElement element);

  public abstract void endElement(String name);

  public abstract void characters(String text);

  public abstract void endDocument();
}
