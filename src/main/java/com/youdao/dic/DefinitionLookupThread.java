/*
 * Looks up the search box word through the owner's engine and loads a tagged document built from
 * the result into the search box. A null or empty result, or an IOException, leaves a default
 * document holding the word, a not-found message and a link with href "local". A real result is
 * split on backslashes and written out as the y, r, p, ct, c and similar-words tags that the
 * result parser renders.
 */
package com.youdao.dic;

import java.io.IOException;

final class DefinitionLookupThread extends Thread {
	private final WordInputForm owner;

	DefinitionLookupThread(WordInputForm owner) {
		this.owner = owner;
	}

	public final void run() {
		// If another lookup is already marked as connecting, the search box is put into a pending
		// state; this thread then sets the flag itself.
		if (Dic.connecting) {
			ResourceHelper.searchBox.setPending(true);
		}
		Dic.connecting = true;
		String result = null;
		try {
			if (owner.engine != null) {
				WordInputForm.getLogger().log("Start get definition.");
				result = owner.engine.fetchDefinition(ResourceHelper.searchBox.inputPrompt);
				WordInputForm.getLogger().log("finish get definition. " + result);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		StringBuffer sb;
		// This fallback document is used unless a non-empty definition replaces it.
		String url = "<y><r>" + ResourceHelper.searchBox.inputPrompt
		+ "<br/>在本地词库没有找到您所要的单词，请点击以下链接查询网络释义<br/>"
		+ "<a href=" + "\"" + "local" + "\"" + ">网络释义>></a></r></y>";
		SearchBox.sticky = false;
		if (result != null && !"".equals(result)) {
			SearchBox.sticky = false;
			WordInputForm.getLogger().log("Start split");
			String [] split = ResourceHelper.splitString(result, '\\');
			WordInputForm.getLogger().log("Finish split");
			// From the second part on, a leading 'n' is removed, so "nbook" becomes "book".
			for (int i = 1; i < split.length; i++) {
				if (split[i].charAt(0) == 'n') split[i] = split[i].substring(1);
			}
			sb = new StringBuffer();
			sb.append("<y>");
			sb.append("<r><![CDATA["+ ResourceHelper.searchBox.inputPrompt +"]]></r> ");
			if (split.length != 1) {
				for (int i = 0; i < split.length; i++) {
					// A part starting with "/" becomes a p element followed by the opening ct/tr
					// tags, and every other part becomes a c entry. A "*" part becomes a
					// similar-words heading. For example, "/a/\x\*" gives <p>/a/</p>, then
					// <c>x</c>, then <similar-words>.
					if (split[i].startsWith("/")) {
						sb.append(" <p>" + split[i] + "</p> <ct><t>ec</t><tr> ");
					} else {
						// If the first part has no phonetics, an empty p and the opening tags are
						// written so the layout stays the same.
						if (i == 0) {
							sb.append("<p></p><ct><t>ec</t><tr>");
						}

						String temp = split[i].trim();
						if ("*".equals(temp)) {
							sb.append("<similar-words> </similar-words> ");
						} else {
							sb.append(" <c><![CDATA[" + temp + "]]></c>");
						}
					}
				}
			} else {
				// With no backslash, the whole result becomes one c entry.
				sb.append("<p></p> <ct><t>ec</t><tr> <c><![CDATA["+ result +"]]></c>");	
			}
			sb.append(" <a href=\"local\">网络释义>></a>" + "</y>");
			url = sb.toString();
		}

		WordInputForm.getLogger().log("Start dolink");
		try {
			// The document is UTF-encoded before it is loaded.
			ResourceHelper.searchBox.load(null, ResourceHelper.encodeUtf(url), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SearchBox.showHint = false;
	}
}
