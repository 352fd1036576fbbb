/*
 * Turns XML parse events for a dictionary result into a Vector of display entries for a
 * DictResultPage. Each entry is a String array whose slot 0 names its kind ("#text", "br", "a" or
 * "img"). Text entries hold a color in slot 1 and the text in slot 2, while "a" entries hold their
 * text in slot 1. startElement records the current tag and opens entries, characters fills them
 * according to that tag, endElement flushes pending ones, and endDocument hands the list to the
 * page and may start an update check.
 */
package com.youdao.dic;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class ContentParser implements ResultListener
{

	public ContentParser(DictResultPage page)
	{
		entryCount = 0;
		ready = false;
		currentEntry = null;
		currentLink = null;
		currentTag = "";
		entries = new Vector();
		headIndex = 0;
		senseIndex = 0;
		valueBuffer = "";
		screen = page;
		// The page's connector becomes an HttpTransfer that reports to this parser, and the
		// translation source is cleared so endDocument adds no source line from an earlier result.
		screen.connector = new HttpTransfer(this);
		AppSettings.translationSource = "";
	}

	public final void startElement(String tag, XmlElement attrs)
	{
		currentTag = tag;
		// The tag is recorded before this check, so even ignored events change how later text is
		// classified.
		if(!screen.active || screen.closed)
			return;
		// The first event after a request resets the page's old data and clears its connecting and
		// pending flags, so the previous result is replaced only once new data arrives.
		if(screen.connecting)
		{
			screen.resetData();
			screen.pending = false;
			screen.connecting = false;
		}
		screen.parsing = true;
		if(attrs == null)
			return;
		int acount = attrs.attributeCount();
		if("title".equals(currentTag));
		else
		if("a".equals(currentTag))
		{
			screen.pageIndexes[1]++;
			// Opens a two-slot entry and a four-slot link record; only the href goes in here (slot
			// 0), and characters later adds the link text to slot 3.
			currentEntry = new String[2];
			currentLink = new String[4];
			currentEntry[0] = "a";
			for(int i = 0; i < acount; i++)
			{
				String name = attrs.attribute(i).getName();
				String value = attrs.attribute(i).getValue();
				if("href".equals(name))
					currentLink[0] = value;
			}
		}
		else
		if("response".equals(currentTag))
		{
			// the response attributes are read but not used
			for(int i = 0; i < acount; i++)
			{
				String name = attrs.attribute(i).getName();
				attrs.attribute(i);
				if("errorCode".equals(name));
				if("elapsedTime".equals(name));
			}
		}
		else
		if("img".equals(currentTag))
		{
			screen.lastImageIndex++;
			currentEntry = new String[3];
			currentEntry[0] = "img";
		}
		else
		if("font".equals(currentTag))
		{
			currentEntry = new String[3];
			currentEntry[0] = "#text";
			for(int i = 0; i < acount; i++)
			{
				String name = attrs.attribute(i).getName();
				String value = attrs.attribute(i).getValue();
				if("color".equals(name))
					currentEntry[1] = value;
			}
		}
		else
		if("br".equals(currentTag))
		{
			// A "br" start adds its line-break entry at once, with an empty slot 1.
			String lineBreak[] = new String[2];
			lineBreak[0] = "br";
			lineBreak[1] = "";
			entries.addElement(lineBreak);
		}else if("w".equals(currentTag))
		{
			addLine("    \u7F51\u7EDC\u91CA\u4E49:", "#e808080");
		} else if("wt".equals(currentTag))
		{
			// Starts a fresh buffer that "v" text fills and endElement("wt") writes out as one
			// line.
			valueBuffer = "";
		} else if("s".equals(currentTag))
		{
			addBreak();
			addLine("    \u4F8B\u53E5\u4E0E\u7528\u6CD5:", "#e808080");
			addBreak();
		} else if("similar-words".equals(currentTag))
		{
			addLine("    \u8FD1\u4E49\u8BCD\u6216\u8BCD\u7EC4", "#e808080");
			addBreak();
		}
	}

	public final void characters(String text)
	{
		if(!screen.active || screen.closed)
			return;
		if(screen.connecting)
		{
			screen.pending = false;
			screen.resetData();
			screen.connecting = false;
		}
		screen.parsing = true;
		// Text at top level, in body, or after endElement has set the tag to "text_" becomes an
		// uncoloured text entry.
		if("".equals(currentTag) || "body".equals(currentTag) || "text_".equals(currentTag))
		{
			String plain[] = new String[3];
			plain[0] = "#text";
			plain[1] = null;
			plain[2] = text;
			entries.addElement(plain);
		} else
		if("a".equals(currentTag))
		{
			// Text with no open entry, such as a second text event inside the same "a", is added
			// as plain text; otherwise it fills the open entry's slot 1. The link record receives
			// the same text and is added to screen.links only once, because it is then cleared.
			if(currentEntry == null)
			{ 
				currentEntry = new String[3];
				currentEntry[0] = "#text";
				currentEntry[1]= null;
				currentEntry[2] = text;
				entries.addElement(currentEntry);
				currentEntry = null;
			}else
			{
				currentEntry[1] = text;
				entries.addElement(currentEntry);
				currentEntry = null;
			}
			
			if(currentLink != null)
			{
				currentLink[3] = text;
				screen.links.addElement(currentLink);
			}
			currentLink = null;
		} else
		if("img".equals(currentTag));
		else
		if("font".equals(currentTag))
			currentEntry[2] = text;
		else
		if("response".equals(currentTag));
		else if("br".equals(currentTag))
		{
			String afterBreak[] = new String[3];
			afterBreak[0] = "#text";
			afterBreak[2] = text;
			entries.addElement(afterBreak);
		} else
		if("p".equals(currentTag))
		{
			// phonetic symbols: each character is turned into "#code;" entries
			if(text.startsWith("/")){
				// Slashes become spaces and are trimmed, then each character found in
				// AppResources.codeChars is replaced by "&#", the matching AppResources.codes
				// value and ";", and every other character is kept unchanged.
				text = text.replace('/',' ').trim();
				String s = "";
				for (int i = 0; i < text.length(); i++){
					String symbol =  "" + text.charAt(i);
					
					for (int j = 0; j < AppResources.codeChars.length; j++){
						if (symbol.equals("" + AppResources.codeChars[j])){
							s = s + "&#" + AppResources.codes[j] + ";";
							symbol = "";
							break;
						}
				
					}
					s += symbol;
				}
				text = s;
				
			}
			// Splits on '&' and writes "#code;" tokens: characters of plain pieces become their
			// code points, so "ab" gives "#97;#98;", and a "#code;rest" piece keeps its code and
			// encodes the rest the same way. The result goes to AppResources.phoneticCodes, and a
			// "yinbiao" entry marks where it belongs.
			StringBuffer codeText = new StringBuffer();
			text = text.replace('\u0261', 'g');
			String[] pieces = AppResources.split(text, '&');
			for (int i = 0; i < pieces.length; i++){
				if( null == pieces [i] || ("".equals(pieces [i]))){
					continue;
				}
				if (!pieces[i].startsWith("#")){
					for (int j = 0; j < pieces[i].length(); j++){
						codeText.append("#" + (int)pieces[i].charAt(j) + ";");
					}
				} else{
					String[] codeAndRest = AppResources.split(pieces[i], ';');
					codeText.append(codeAndRest[0] + ";");
					if (codeAndRest.length != 1){
						for (int k = 0; k < codeAndRest[1].length(); k++){
							 codeText.append("#" + (int)codeAndRest[1].charAt(k) + ";");
						}
					}
				}
			 }
			AppResources.phoneticCodes = codeText.toString();
			addLine("yinbiao", "yinbiao");
			addBreak();
		} else if("r".equals(currentTag))
		{			
			addLine("  " + text, "#1c4b9f");
			addBreak();
		} else if("q".equals(currentTag));
		else if("t".equals(currentTag))
		{
			addLine("    基本翻译:", "#e808080");
			addBreak();
		} else if("c".equals(currentTag))
		{
			addLine("  " + text, "#1c4b9f");
			addBreak();
		} else if("name".equals(currentTag))
		{
			AppSettings.translationSource = text;
		} else if("copyright".equals(currentTag));
		else if("k".equals(currentTag))
		{
			// headIndex counts up across the whole document and is set to zero only in the
			// constructor, so headings are numbered 1, 2, 3 in document order.
			headIndex++;
			addBreak();
			addLine((new StringBuffer()).append("  ").append(headIndex).append(". ").append(text).append(": ").toString(), "#1c4b9f");
		} else if("v".equals(currentTag))
		{
			// Each value gets a trailing bar, so "a" then "b" give "a|b|", and endElement("wt")
			// strips the final bar.
			valueBuffer = (new StringBuffer()).append(valueBuffer).append(text).append("|").toString();
		} else if("sc".equals(currentTag))
		{
			senseIndex++;
			addLine((new StringBuffer()).append("  ").append(senseIndex).append(". ").toString(), "#1c4b9f");
			// Text inside <b>...</b> is added with color "ff0000" and the rest with "#1c4b9f",
			// after a numbered prefix line.
			if(text.indexOf("</b>") == -1)
			{
				addLine(text, "#1c4b9f");
			} else
			{
				// text inside <b>...</b> is shown in red
				String slot = text;
				int start;
				// Each pass peels off text up to the next 4-character "</b>". For "x<b>y</b>z",
				// the loop adds "x" and "y", and the remaining "z" is added after it.
				for(; slot.indexOf("</b>") != -1; slot = slot.substring(start + 4, slot.length()))
				{
					start = slot.indexOf("</b>");
					String segment = slot.substring(0, start);
					int ws = segment.indexOf("<b>");
					if(ws == 0)
					{
						segment = segment.substring(3);
						addLine(segment, "ff0000");
					} else
					{
						addLine(segment.substring(0, ws), "#1c4b9f");
						addLine(segment.substring(ws + 3), "ff0000");
					}
				}

				addLine(slot, "#1c4b9f");
			}
			addBreak();
		} else if("st".equals(currentTag))
		{
			addLine((new StringBuffer()).append("  ").append(text).toString(), "000000");
			addBreak();
		} else if("similar".equals(currentTag))
		{
			addLine((new StringBuffer()).append("  ").append(text).toString(), "#1c4b9f");
			addBreak();
		} else if("input".equals(currentTag));
		else if("translation".equals(currentTag))
		{
			addLine("    \u7FFB\u8BD1\u7ED3\u679C", "#e808080");
			addBreak();
			// Each non-empty line of the translation becomes its own indented entry, followed by a
			// break.
			String strs[] = AppResources.splitLines(text);
			for(int i = 0; i < strs.length; i++)
				if(strs[i] != null && strs[i].length() > 0)
				{
					addLine((new StringBuffer()).append("  ").append(strs[i]).toString(), "000000");
					addBreak();
				}

		} else if("url".equals(currentTag))
		{
			// A URL ending in "png" is stored as the image URL, and any other URL as the page URL.
			if(text.endsWith("png"))
				AppResources.mainImageUrl = text;
			else
				AppResources.mainPageUrl = text;
		} else if("version".equals(currentTag))
		{
			addLine("\u65E0\u6570\u636E..", null);
			addBreak();
		} else
		{
			// Tags without a branch of their own show their text indented and uncoloured, with no
			// break after it.
			addLine((new StringBuffer()).append("  ").append(text).toString(), null);
		}
	}

	private void addLine(String s, String s2)
	{
		String fieldData[] = new String[3];
		fieldData[0] = "#text";
		fieldData[1] = s2;
		fieldData[2] = s;
		entries.addElement(fieldData);
	}

	private void addBreak()
	{
		// Uses currentEntry as scratch and then clears it, so any entry still open there is
		// dropped instead of flushed.
		currentEntry = new String[1];
		currentEntry[0] = "br";
		entries.addElement(currentEntry);
		currentEntry = null;
	}

	public final void endElement(String name)
	{
		if("wt".equals(name))
		{
			if(valueBuffer.endsWith("|"))
				valueBuffer = valueBuffer.substring(0, valueBuffer.length() - 1);
			addLine(valueBuffer, "000000");
		} else if("p".equals(name))
		{
			addBreak();
		} else if("typo".equals(name))
		{
			addBreak();
		}
		// Flushes an entry that characters left open, such as from "font" or "img", and sets the
		// tag to "text_" so that following text is treated as plain text.
		if(currentEntry != null && (!"title".equals(currentTag) && !"br".equals(currentTag) && !"preread".equals(currentTag) || !"meta".equals(currentTag)))
		{
			entries.addElement(currentEntry);
			currentEntry = null;
			currentTag = "text_";
		}
	}

	public final void endDocument()
	{
		if(!"".equals(AppSettings.translationSource))
		{
			addBreak();
			addLine((new StringBuffer()).append("      \u7B80\u660E\u7FFB\u8BD1\u6765\u81EA:").append(AppSettings.translationSource).toString(), "bbbbbb");
		}
		// If exactly one entry was produced, a fixed message line is added before the list goes to
		// the page.
		if(entries.size() == 1)
			addLine("\u5728\u7f51\u7edc\u91ca\u4e49\u4e2d\u6ca1\u6709\u627e\u5230\u60a8\u60f3\u8981\u83b7\u53d6\u7684\u5185\u5bb9", "#1c4b9f");
		screen.setContent(entries);
		screen.parsing = false;
		// Runs only while AppResources.ready is false and a search is flagged; searching is
		// cleared first, so later documents skip this until the flag is set again.
		if(!AppResources.ready && AppResources.searching)
		{
			AppResources.searching = false;
			// one week in milliseconds
			if(System.currentTimeMillis() > Long.parseLong(AppResources.lastUpdateTime) + 0x240c8400L)
			{
				try
				{
					// Stores the current time as text in record 1 of the "updatatime" store,
					// replacing any existing record. Any failure is ignored, and the UpdateChecker
					// is created either way.
					RecordStore rs = RecordStore.openRecordStore("updatatime", true);
					byte record[] = (new StringBuffer()).append("").append(System.currentTimeMillis()).toString().getBytes();
					if(rs.getNumRecords() > 0)
						rs.setRecord(1, record, 0, record.length);
					else
						rs.addRecord(record, 0, record.length);
					rs.closeRecordStore();
				}
				catch(Exception exception) { }
				new UpdateChecker();
			}
		}
	}

	private DictResultPage screen;
	private int entryCount;
	private boolean ready;
	
	/**
	 * Holds the entry being built between startElement and the characters or endElement call that
	 * adds it.
	 */
	private String currentEntry[];
	private String currentLink[];
	private String currentTag;
	private Vector entries;
	private int headIndex;
	private int senseIndex;
	private String valueBuffer;
}
