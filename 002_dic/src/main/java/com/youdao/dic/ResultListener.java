package com.youdao.dic;

public interface ResultListener {
	public void onResult(String word, XmlElement result);

	public void onTranslate(String suggestion);

	public void onCancel();

	public void onError(String code);
}
