/*
 * Constructor starts a load: a null URL becomes empty, local mode is on only when post data is
 * given, and state is reset before the loader starts.
 */
package com.youdao.dic;

public class BaseBox extends SearchScreen
{
  public BaseBox(String url, byte[] postData, int mode)
  {
    this.finished = true;
    this.state = 0;
    if (("".equals(url)) || (url == null))
      url = "";
    this.url = url;
    ResourceHelper.statusText = this.url;
    this.postData = postData;
    if (postData != null)
      this.localMode = true;
    else
      this.localMode = false;
    this.mode = mode;
    this.paused = true;
    resetState();
    new XmlResultHandler(this);
    this.dataChanged = true;
    startLoader();
  }
}
