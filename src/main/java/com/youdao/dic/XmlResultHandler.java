/*
 * Turns dictionary response events into a flat Vector of rows for SearchScreen. Each row is a
 * String array starting with "#text", "br", "a" or "img"; text rows hold a color, or null, and
 * then the text. startElement records the current tag and opens rows for a, img and font.
 * characters turns text under known tags into colored rows and headings, and endElement flushes
 * any open row. endDocument adds footer rows and passes the Vector to screen.setContent. Events
 * count only while the screen accepts data and is not stopped, and the first one after a load
 * resets the screen's old data.
 */
package com.youdao.dic;

import java.util.Vector;

public final class XmlResultHandler implements XmlHandler {

	private int elementCount = 0;
	private SearchScreen screen;
	private boolean inLink = false;
	/**
	 * Holds the row opened by a, img or font until it is filled and flushed; it is null when no
	 * row is open.
	 */
	private String[] currentRow = null;
	/**
	 * Link record with the href at index 0 and the link text at index 3, added to screen.altRows.
	 */
	private String[] linkRow = null;
	/**
	 * Reset to "text_" after a flush, so any text that follows becomes a plain row.
	 */
	private String currentTag = "";
	private String author = "";
	private Vector rows = new Vector();
	/**
	 * Running numbers for k entries and sc sentences; neither is reset within a document.
	 */
	private int entryIndex = 0;
	private int sentenceIndex = 0;
	/**
	 * Gathers the v texts inside a wt element, each followed by "|".
	 */
	private String valueBuffer = "";

	public XmlResultHandler(SearchScreen screen) {
		this.screen = screen;
		// The screen's connection delivers its parse events to this handler.
		this.screen.connection = new ListenerPanel(this);
	}

	public final void startElement(String name, XmlElement atts) {
		String key;
		String value;
		int count;
		currentTag = name;
		if (screen.acceptingData && !screen.stopped) {
			if (screen.loading) {
				screen.resetData();
				screen.layoutReady = false;
				screen.loading = false;
			}
			screen.parsing = true;
			// When atts is null, only the screen flags are updated, so br, w, s and similar-words
			// add no rows.
			if (atts == null) return;
			count = atts.attributeCount();
			if ("title".equals(currentTag)) {
			} else if ("a".equals(currentTag)) {
				// indexes[1] counts the links seen.
				screen.indexes[1]++;
				currentRow = new String[2];
				linkRow = new String[4];
				currentRow[0] = "a";
				for (int i = 0; i < count; i++) {
					key = atts.attribute(i).getName();
					value = atts.attribute(i).getValue();
					if ("href".equals(key)) {
						linkRow[0] = value;
					}
				}
			} else if ("response".equals(currentTag)) {
				for (int i = 0; i < count; i++) {
					key = atts.attribute(i).getName();
					atts.attribute(i);
					if ("errorCode".equals(key)) {
					} else if ("elapsedTime".equals(key)) {
					}
				}
			} else if ("img".equals(currentTag)) {
				screen.maxIndex++;
				currentRow = new String[3];
				currentRow[0] = "img";
			} else if ("font".equals(currentTag)) {
				currentRow = new String[3];
				currentRow[0] = "#text";
				for (int i = 0; i < count; i++) {
					key = atts.attribute(i).getName();
					value = atts.attribute(i).getValue();
					if ("color".equals(key)) {
						currentRow[1] = value;
					}
				}
			} else if ("br".equals(currentTag)) {
				// A br row made here has two elements, while addBreakRow makes one-element rows.
				String s[] = { "br", "" };
				rows.addElement(s);
			} else if ("w".equals(currentTag)) {
				addRow("    网络释义:", "#e808080");
			} else if ("wt".equals(currentTag)) {
				valueBuffer = "";
			} else if ("s".equals(currentTag)) {
				addBreakRow();
				addRow("    例句与用法:", "#e808080");
				addBreakRow();
			} else if ("similar-words".equals(currentTag)) {
				addRow("    近义词或词组", "#e808080");
				addBreakRow();
			}
		}
	}

	public final void characters(String ch) {
		if (screen.acceptingData && !screen.stopped) {
			if (screen.loading) {
				screen.layoutReady = false;
				screen.resetData();
				screen.loading = false;
			}
			screen.parsing = true;
			if ("".equals(currentTag) || "body".equals(currentTag) || "text_".equals(currentTag)) {
				addRow(ch, null);
			} else if ("title".equals(currentTag)) {
			} else if ("a".equals(currentTag)) {
				// Text under a with no open row becomes a plain uncolored text row; otherwise the
				// text fills slot 1 of the a row.
				if (currentRow == null) {
					currentRow = new String[3];
					currentRow[0] = "#text";
					currentRow[1] = null;
					currentRow[2] = ch;
					rows.addElement(currentRow);
					currentRow = null;
				} else {
					currentRow[1] = ch;
					rows.addElement(currentRow);
					currentRow = null;
				}
				// The link text completes linkRow, which is then cleared so later text cannot add
				// the same link twice.
				if (linkRow != null) {
					linkRow[3] = ch;
					screen.altRows.addElement(linkRow);
				}
				linkRow = null;
			} else if ("img".equals(currentTag)) {
			} else if ("font".equals(currentTag)) {
				currentRow[2] = ch;
			} else if ("response".equals(currentTag)) {
			} else if ("br".equals(currentTag)) {
				String[] textRow = new String[3];
				textRow[0] = "#text";
				textRow[2] = ch;
				rows.addElement(textRow);
			} else if ("p".equals(currentTag)) {
				Object me = null;
				String pronType = "";
				// Slashes are removed, and each character found in charSet becomes "&#" plus its
				// codeTable entry and ";". The result is then split on '&' so that every character
				// ends up as "#code;". For example, "ab" with no matches gives "#97;#98;".
				if (ch.startsWith("/")) {
					// phonetic symbols are converted to character references where a code is known
					String symbols = ch.replace('/', ' ').trim();
					for (int i = 0; i < symbols.length(); i++) {
						String t = "" + symbols.charAt(i);
						for (int j = 0; j < ResourceHelper.charSet.length; j++) {
							if (t.equals("" + ResourceHelper.charSet[j])) {
								pronType += "&#" + ResourceHelper.codeTable[j] + ";";
								t = "";
								break;
							}
						}
						pronType += t;
					}
					me = pronType;
				} else {
					me = ch;
				}
				StringBuffer sb = new StringBuffer();
				String[] spl = ResourceHelper.splitString((String) me, '&');
				for (int l = 0; l < spl.length; l++) {
					if (spl[l] == null || "".equals(spl[l])) {
					} else if (!spl[l].startsWith("#")) {
						for (int k = 0; k < spl[l].length(); k++) {
							char s = spl[l].charAt(k);
							// The script g (U+0261) is replaced by ASCII g before it is encoded.
							if (s == 'ɡ') {
								s = 'g';
							}
							sb.append("#" + (int) s + ";");
						}
					} else {
						String[] mc = ResourceHelper.splitString(spl[l], ';');
						sb.append(mc[0] + ";");
						if (mc.length != 1) {
							for (int n = 0; n < mc[1].length(); n++) {
								char s = mc[1].charAt(n);
								if (s == 'ɡ') {
									s = 'g';
								}
								sb.append("#" + (int) s + ";");
							}
						}
					}
				}
				// The encoded phonetics are placed in pendingText, and a row whose text and color
				// are both "yinbiao" is added.
				ResourceHelper.pendingText = sb.toString();
				addRow("yinbiao", "yinbiao");
				addBreakRow();
			} else if ("r".equals(currentTag)) {
				addRow("  " + ch, "#1c4b9f");
				addBreakRow();
			} else if ("q".equals(currentTag)) {
			} else if ("t".equals(currentTag)) {
				addRow("    基本翻译:", "#e808080");
				addBreakRow();
			} else if ("c".equals(currentTag)) {
				addRow("  " + ch, "#1c4b9f");
				addBreakRow();
			} else if ("name".equals(currentTag)) {
				author = ch;
			} else if ("copyright".equals(currentTag)) {
			} else if ("k".equals(currentTag)) {
				// Entries are numbered in order; the second k holding "run" gives "  2. run: ".
				entryIndex++;
				addBreakRow();
				addRow("  " + entryIndex + ". " + ch + ": ", "#1c4b9f");
			} else if ("v".equals(currentTag)) {
				valueBuffer += (ch + "|");
			} else if ("sc".equals(currentTag)) {
				sentenceIndex++;
				addRow("  " + sentenceIndex + ". ", "#1c4b9f");
				String sub = ch;
				// Text inside <b>…</b> is shown in ff0000. "I <b>run</b> fast" gives "I " in blue,
				// "run" in red and " fast" in blue.
				if (ch.indexOf("</b>") == -1) {
					addRow(ch, "#1c4b9f");
				} else {
					// text inside <b>...</b> is shown highlighted
					while (sub.indexOf("</b>") != -1) {
						int lastIndex = sub.indexOf("</b>");
						String segment = sub.substring(0, lastIndex);
						int fIndex = segment.indexOf("<b>");
						if (fIndex == 0) {
							addRow(segment.substring(3), "ff0000");
						} else {
							addRow(segment.substring(0, fIndex), "#1c4b9f");
							addRow(segment.substring(3 + fIndex), "ff0000");
						}
						sub = sub.substring(4 + lastIndex, sub.length());
					}
					addRow(sub, "#1c4b9f");
				}
				addBreakRow();
			} else if ("st".equals(currentTag)) {
				addRow("  " + ch, "000000");
				addBreakRow();
			} else if ("similar".equals(currentTag)) {
				addRow("  " + ch, "#1c4b9f");
				addBreakRow();
			} else if ("input".equals(currentTag)) {
			} else if ("translation".equals(currentTag)) {
				addRow("    翻译结果", "#e808080");
				addBreakRow();
				// Each non-empty line of the translation becomes its own row followed by a break.
				String[] results = ResourceHelper.splitLines(ch);
				for (int x = 0; x < results.length; x++) {
					if (results[x] == null || results[x].length() <= 0) {
					} else {
						addRow("  " + results[x], "000000");
						addBreakRow();
					}
				}
			} else if ("url".equals(currentTag)) {
				// A url ending in "png" is stored as lastQuery, and any other url as searchQuery.
				if (ch.endsWith("png")) {
					ResourceHelper.lastQuery = ch;
				} else {
					ResourceHelper.searchQuery = ch;
				}
			} else if ("version".equals(currentTag)) {
				addRow("无数据..", null);
				addBreakRow();
			} else {
				addRow("  " + ch, null);
			}
		}
	}

	private void addRow(String text, String highlight) {
		String[] ss = new String[3];
		ss[0] = "#text";
		ss[1] = highlight;
		ss[2] = text;
		rows.addElement(ss);
	}

	private void addBreakRow() {
		currentRow = new String[1];
		currentRow[0] = "br";
		rows.addElement(currentRow);
		currentRow = null;
	}

	public final void endElement(String name) {
		if ("wt".equals(name)) {
			// Drops the final separator, so "a|b|" becomes "a|b".
			if (valueBuffer.endsWith("|")) {
				valueBuffer = valueBuffer.substring(0, valueBuffer.length() - 1);
			}
			addRow(valueBuffer, "000000");
		} else if ("p".equals(name) || "typo".equals(name)) {
			addBreakRow();
		}
		// An open row is added here, and currentTag becomes "text_"; when no row is open, nothing
		// happens.
		if ((currentRow == null) || ("title".equals(currentTag) || "br".equals(currentTag) || "preread".equals(currentTag)) && "meta".equals(currentTag)) {
		} else {
			rows.addElement(currentRow);
			currentRow = null;
			currentTag = "text_";
		}
	}

	public final void endDocument() {
		// A non-empty author adds a grey source footer.
		if (!"".equals(author)) {
			addBreakRow();
			addRow("      简明翻译来自:" + author, "bbbbbb");
		}
		// If exactly one row was collected, a not-found message row is added.
		if (rows.size() == 1) {
			addRow("在网络释义中没有找到您想要获取的内容", "#1c4b9f");
		}
		// The screen receives this Vector itself, and parsing is cleared once the content is set.
		screen.setContent(rows);
		screen.parsing = false;
	}
}
