package com.youdao.dic;

public final class StringPair
{
  private String key;
  private String value;

  public StringPair(String key, String value)
  {
    this.key = key;
    this.value = value;
  }

  public final String getKey()
  {
    return this.key;
  }

  public final void setKey(String key)
  {
    this.key = key;
  }

  public final String getValue()
  {
    return this.value;
  }

  public final void setValue(String value)
  {
    this.value = value;
  }
}
