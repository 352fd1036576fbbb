package com.youdao.dic;

public abstract interface XmlHandler
{
  public abstract void onStatus(String text);

  public abstract void onError(String text);

  public abstract void onResult(String text, XmlElement element);

  public abstract void onFinish();
}
