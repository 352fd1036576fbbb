/*
 * Client whose second constructor stores the given XML handler as listener.
 */
package com.youdao.dic;

public final class ListenerPanel extends XmlHttpClient
{
  public ListenerPanel()
  {
  }

  public ListenerPanel(XmlHandler listener)
  {
    this.listener = listener;
  }
}
