/*
 * Looks up a local definition for the result view's hint text on a background thread and rewrites
 * it as the tag markup ContentParser handles. The markup is then passed as UTF-8 bytes to the
 * result view. Dic.connecting is true only while the lookup runs. When the lookup returns nothing
 * or throws IOException, a fallback document shows the word, a message and a "local" link.
 */
package com.youdao.dic;

import java.io.IOException;

final class DefinitionFetcher extends Thread {

    DefinitionFetcher(SearchForm screen) {
        this.screen = screen;
    }

    public final void run() {
        Dic.connecting = true;
        String value = null;
        try {
            if (screen.dictionary != null) {
                SearchForm.getLog().log("Start get definition.");
                value = screen.dictionary.fetchDefinition(AppResources.resultView.hintText);
                SearchForm.getLog().log((new StringBuffer()).append("finish get definition. ").append(value).toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
            value = null;
        } finally {
            Dic.connecting = false;
        }
        // The fallback markup is built first and replaced only when a non-empty definition came
        // back.
        String source = (new StringBuffer()).append("<y><r>").append(AppResources.resultView.hintText).append("<br/>在本地词库没有找到您所要的单词，请点击以下链接查询网络释义").append("<br/><a href=").append("\"").append("local").append("\"").append(">网络释义>></a></r></y>").toString();
        ResultItem.focused = false;
        if (value != null && !"".equals(value)) {
            ResultItem.focused = false;
            SearchForm.getLog().log("Start split");
            // Splits the definition on backslashes; pieces after the first drop a leading 'n', so
            // "nfoo" becomes "foo".
            String results[] = AppResources.split(value, '\\');
            SearchForm.getLog().log("Finish split");
            for (int i = 1; i < results.length; i++) {
                if (results[i].charAt(0) == 'n') {
                    results[i] = results[i].substring(1);
                }
            }

            StringBuffer definition = new StringBuffer();
            definition.append("<y>");
            definition.append((new StringBuffer()).append("<r><![CDATA[").append(AppResources.resultView.hintText).append("]]></r> ").toString());
            // A piece starting with "/" becomes a phonetic "p" element, a lone "*" becomes a
            // similar-words element, and any other piece becomes a "c" line in CDATA. An empty "p"
            // opens the block when the first piece is not phonetic.
            if (results.length != 1) {
                for (int i = 0; i < results.length; i++) {
                    if (results[i].startsWith("/")) {
                        definition.append((new StringBuffer()).append(" <p>").append(results[i]).append("</p> <ct><t>ec</t><tr> ").toString());
                        continue;
                    }
                    if (i == 0) {
                        definition.append("<p></p><ct><t>ec</t><tr>");
                    }
                    String rest = results[i].trim();
                    if ("*".equals(rest)) {
                        definition.append("<similar-words> </similar-words> ");
                    } else {
                        definition.append((new StringBuffer()).append(" <c><![CDATA[").append(rest).append("]]></c>").toString());
                    }
                }

            } else {
                // With no backslash in the value, the whole definition becomes a single "c" line.
                definition.append((new StringBuffer()).append("<p></p> <ct><t>ec</t><tr> <c><![CDATA[").append(value).append("]]></c>").toString());
            }
            definition.append(" <a href=\"local\">网络释义>></a></y>");
            source = definition.toString();
        }

        SearchForm.getLog().log("Start dolink");
        try {
            // Any IOException while handing over the markup is shown to the user as an alert.
            AppResources.resultView.requestUrl(null, AppResources.toUtf8Bytes(source), true);
        } catch (IOException e) {
            e.printStackTrace();
            Dic.showAlert(e.toString());
        }
    }

    private final SearchForm screen;

}
