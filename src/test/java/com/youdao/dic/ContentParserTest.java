/*
 * Checks HttpTransfer's event stream, how ResultItem turns parsed XML into rows, and when a page
 * update check is recorded. Recorder writes events as one string so each parse compares in a
 * single assertion; render waits on the emulator until a page has rows beyond the first. The
 * update test drives AppResources flags and reads the updatatime record store directly.
 */
package com.youdao.dic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The XML parser's states, how ContentParser turns its events into page rows, and the weekly update rule. */
public class ContentParserTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
    }

    /** Writes down the events the parser reports, with the attributes each start tag carries. */
    private static final class Recorder implements ResultListener {
        final StringBuffer events = new StringBuffer();

        public void startElement(String tag, XmlElement attrs) {
            events.append('<').append(tag);
            for (int i = 0; i < attrs.attributeCount(); i++) {
                events.append(' ').append(attrs.attribute(i).getName()).append('=').append(attrs.attribute(i).getValue());
            }
            events.append('>');
        }

        public void endElement(String tag) {
            events.append("</").append(tag).append('>');
        }

        public void characters(String text) {
            events.append('[').append(text).append(']');
        }

        public void endDocument() {
            events.append("$");
        }
    }

    @Test
    public void parserReportsTagsAttributesTextAndCdataAndSkipsDeclarationsAndComments() throws Exception {
        Recorder recorder = new Recorder();
        // Shows that the declaration and the comment give no events, entities are decoded in
        // attributes and text, a self-closing tag gives a start and an end, single-quoted
        // attributes work, and CDATA comes through as raw text.
        String xml = "<?xml version=\"1.0\"?><!-- note --><y><a href=\"http://h/p?a=1&amp;b=2\">x &lt; y</a>"
                + "<br/><font color='#ff0000'>red</font><r><![CDATA[<b>]]></r></y>";
        HttpTransfer parser = new HttpTransfer(recorder);
        parser.parseXml(null, xml.getBytes("UTF-8"), 0, 0, true);
        assertEquals("<y><a href=http://h/p?a=1&b=2>[x < y]</a><br></br><font color=#ff0000>[red]</font>"
                + "<r>[<b>]</r></y>$", recorder.events.toString());

        // a text longer than the parser's 2000-byte token buffer comes whole, and the parser goes on working
        StringBuffer text = new StringBuffer();
        while (text.length() < 2100) {
            text.append("long text ");
        }
        // Parsing twice shows the overflow leaves the parser usable; the expected text is trimmed
        // because the trailing space of the built text is not reported.
        for (int i = 0; i < 2; i++) {
            recorder.events.setLength(0);
            parser.parseXml(null, ("<y><r>" + text + "</r></y>").getBytes("UTF-8"), 0, 0, true);
            assertEquals("<y><r>[" + text.toString().trim() + "]</r></y>$", recorder.events.toString());
        }
    }

    private static ResultItem render(String xml) throws Exception {
        final ResultItem page = new ResultItem("", AppResources.toUtf8Bytes(xml), 2);
        Emulator.waitFor("the page", new Callable<Boolean>() {
            public Boolean call() {
                // Emulator.text skips item 0, so more than one item means at least one shown row
                // is in; busy cleared means loading has ended.
                return !page.busy && page.items.size() > 1;
            }
        });
        return page;
    }

    @Test
    public void aLineWhoseLastCharacterOverflowsWrapsAtItsLastSpaceAndKeepsTheLastWord() throws Exception {
        // the shortest last word whose final character reaches the line's width (15: RichTextPage's margin)
        String word = "Q";
        // Grows the word one i at a time until the line, with its two-space indent, reaches the
        // screen width less one wide character and the margin.
        while (AppResources.font.stringWidth("  mmmm mmmm mmmm mmmm " + word)
                < AppResources.screenWidth - AppResources.wideCharWidth - 15) {
            word += "i";
        }
        ResultItem page = render("<y><r>mmmm mmmm mmmm mmmm " + word + "</r></y>");
        // The line breaks before the last word, which moves whole to the next row behind one
        // space.
        assertEquals("  mmmm mmmm mmmm mmmm\n " + word + "\n", Emulator.text(page));
    }

    @Test
    public void phoneticsLinksAndColouredTextBecomeRowsAndAnEmptyAnswerSaysNotFound() throws Exception {
        render("<y><p>/\u0261\u028ad/</p></y>");
        assertEquals("IPA g is drawn as g", "#103;#650;#100;", AppResources.phoneticCodes);

        ResultItem page = render("<y><r>hello</r><font color=\"#ff0000\">red</font><br/><a href=\"http://h/x\">more</a></y>");
        // A link entry holds the address at index 0 and the label at index 3; the third row holds
        // the colour at index 1.
        String[] link = (String[]) page.links.elementAt(0);
        assertEquals("http://h/x", link[0]);
        assertEquals("more", link[3]);
        Vector rows = page.items;
        assertEquals("#ff0000", ((String[]) rows.elementAt(2))[1]);
        assertEquals("  hello\nred\nmore\n", Emulator.text(page));

        page = render("<y><q>xyzzy</q><br/></y>");
        assertEquals("在网络释义中没有找到您想要获取的内容\n", Emulator.text(page));
    }

    @Test
    public void pageUpdateIsCheckedOnceAWeekAfterTheFirstOnlineAnswer() throws Exception {
        AppResources.ready = false;
        AppResources.searching = true;
        // A last update one minute ago writes no updatatime record but still clears searching;
        // eight days ago writes one record holding the current time in milliseconds as text.
        AppResources.lastUpdateTime = String.valueOf(System.currentTimeMillis() - 60000L);
        render("<y><r>week</r></y>");
        assertFalse(AppResources.searching);
        RecordStore rs = RecordStore.openRecordStore("updatatime", true);
        assertEquals(0, rs.getNumRecords());
        rs.closeRecordStore();

        AppResources.searching = true;
        AppResources.lastUpdateTime = String.valueOf(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        render("<y><r>week</r></y>");
        rs = RecordStore.openRecordStore("updatatime", true);
        assertEquals(1, rs.getNumRecords());
        assertTrue(System.currentTimeMillis() - Long.parseLong(new String(rs.getRecord(1))) < 60000L);
        rs.closeRecordStore();
        // ready is put back so later tests see the normal state.
        AppResources.ready = true;
    }
}
