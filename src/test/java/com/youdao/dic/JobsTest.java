/*
 * Drives the MIDlet end to end through the Emulator helper, one test per job. Each test presses
 * keys or fires form commands, then polls with waitFor, waitForScreen or waitForText until the
 * screen, its text or a record store reaches the expected state. The MIDlet is started once per
 * class, so its static state (Dic.mainScreen, AppResources fields, record stores, connection type)
 * carries from one test to the next. backOnTheDictionaryTab therefore returns to the dictionary
 * tab and clears the recorded requests and messages before each test. Tests that repoint the
 * proxy, switch networking off or change flags put them back in finally blocks, so later tests
 * reach the default service again.
 */
package com.youdao.dic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of JOBS.md, each run the way a user runs it: the MIDlet in MicroEmulator, keys on
 * the main canvas, commands on the forms, the dictionary service stand-in behind the JVM proxy.
 * The exit job ends the MIDlet, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * Raw key codes for the soft keys: LEFT_SOFT opens the menu (openMenuItem), and RIGHT_SOFT
     * opens the search form on the dictionary tab or the text box on the translation tab.
     */
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;

    /**
     * Runs once for the class, so every test shares one MIDlet instance, its screens and its
     * record stores.
     */
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
    }

    @Before
    public void backOnTheDictionaryTab() throws Exception {
        // A test that ended on a form or text box would leave the next test's key presses going to
        // that screen; making the main canvas current and waiting for it puts key handling back on
        // the canvas.
        if (Emulator.current() != Dic.mainScreen) {
            AppResources.display.setCurrent(Dic.mainScreen);
            Emulator.waitForScreen(MainCanvas.class);
        }
        // Tab 1 is the translation tab, and LEFT switches back to tab 0, as job05 checks.
        if (AppResources.tabIndex == 1) {
            Emulator.pressGame(Canvas.LEFT);
        }
        // Tests such as job08 count requests and messages exactly, so anything left from an
        // earlier test would break their counts.
        Emulator.platformRequests.clear();
        Emulator.shownMessages.clear();
    }

    private static SearchForm openSearchForm() throws Exception {
        // The form's dictionary field is set only after the form is shown, so callers wait for it
        // before typing and before expecting suggestions.
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForScreen(SearchForm.class);
        final SearchForm form = (SearchForm) Emulator.current();
        Emulator.waitFor("the word list", new Callable<Boolean>() {
            public Boolean call() {
                return form.dictionary != null;
            }
        });
        return form;
    }

    private static void type(SearchForm form, String text) {
        // MIDP does not notify the ItemStateListener about changes the application makes itself,
        // so the call a user's typing would cause is made by hand.
        form.inputField.setString(text);
        form.itemStateChanged(form.inputField);
    }

    /** Looks word up in the local dictionary and waits for its page, which starts with the word. */
    static void lookUpLocally(String word) throws Exception {
        SearchForm form = openSearchForm();
        type(form, word);
        Emulator.command("确定");
        Emulator.waitForScreen(MainCanvas.class);
        // The first row of a local page is two spaces, the word and a newline, so this match
        // cannot come from text still showing from an earlier lookup.
        Emulator.waitForText(AppResources.resultView, "  " + word + "\n");
    }

    /** Follows the 网络释义>> link of a local result with the focus keys. */
    static void lookUpOnline() throws Exception {
        // On a local result page, DOWN moves the focus to link 1, the 网络释义>> link; the wait ends
        // when the answer's source line appears.
        Emulator.pressGame(Canvas.DOWN);
        waitForLink(AppResources.resultView, 1);
        fireOnFocusedLink(AppResources.resultView);
        Emulator.waitForText(AppResources.resultView, "简明翻译来自:DictServiceStub");
    }

    @Test
    public void job01StartShowsTheMainScreenWithTheHomePageAndKeepsTheImei() throws Exception {
        // Checks that start leaves the main canvas current with both home page links, a clock
        // text, and record 2 of youdao_dict_storage holding the IMEI as UTF-8.
        assertSame(Dic.mainScreen, Emulator.current());
        String home = Emulator.text(AppResources.resultView);
        assertTrue(home, home.indexOf("掌上首页") >= 0 && home.indexOf("反馈意见") >= 0);
        assertNotNull(Dic.mainScreen.clockText);
        RecordStore rs = RecordStore.openRecordStore("youdao_dict_storage", false);
        assertEquals(AppResources.imei, new String(rs.getRecord(2), "utf-8"));
        rs.closeRecordStore();
        Emulator.paint();
    }

    @Test
    public void job02LocalLookupListsWordsOfThePrefixAndShowsTheEntry() throws Exception {
        SearchForm form = openSearchForm();
        // With the prefix "app", the suggestion list is added to the form as a second item once
        // the search finishes, so the test polls for size() == 2 before reading the choices.
        type(form, "app");
        final SearchForm shown = form;
        Emulator.waitFor("suggestions", new Callable<Boolean>() {
            public Boolean call() {
                return shown.choices != null && shown.size() == 2;
            }
        });
        // The ten suggestions come in the local word list's order: "apparent" comes first and
        // "apple" is at index 5; selecting it and notifying the listener opens its entry on the
        // main canvas.
        assertEquals(10, form.choices.size());
        assertEquals("apparent", form.choices.getString(0));
        assertEquals("apple", form.choices.getString(5));
        form.choices.setSelectedIndex(5, true);
        form.itemStateChanged(form.choices);
        Emulator.waitForScreen(MainCanvas.class);
        Emulator.waitForText(AppResources.resultView, "苹果");
        String page = Emulator.text(AppResources.resultView);
        assertTrue(page, page.startsWith("  apple\n"));
        assertTrue(page, page.indexOf("网络释义>>") >= 0);
        // Row index 2 of the result page's items is a String[] whose second field is "yinbiao".
        assertEquals("yinbiao", ((String[]) AppResources.resultView.items.elementAt(2))[1]);
        Emulator.paint();
    }

    @Test
    public void job02WordMissingLocallyShowsTheNotFoundText() throws Exception {
        // "xyzzy" is in neither the local word list nor the suggestions, so the page carries the
        // not-found text instead of an entry.
        lookUpLocally("xyzzy");
        String page = Emulator.text(AppResources.resultView);
        assertTrue(page, page.indexOf("在本地词库没有找到您所要的单词") >= 0);
    }

    @Test
    public void job03IllegalInputIsRefusedAndTheFormReset() throws Exception {
        final SearchForm form = openSearchForm();
        // Walks the form through its command states: text present shows 确定, an empty field hides
        // it, and "?!" with 确定 replaces the suggestion item with the illegal-input message and
        // hides 返回.
        type(form, "a");
        assertTrue(Emulator.hasCommand("确定"));
        Emulator.waitFor("suggestions", new Callable<Boolean>() {
            public Boolean call() {
                return form.size() == 2;
            }
        });
        type(form, "");
        assertFalse(Emulator.hasCommand("确定"));
        type(form, "?!");
        Emulator.command("确定");
        assertEquals("您输入的单词不合法，请重新输入", ((StringItem) form.get(1)).getText());
        assertFalse(Emulator.hasCommand("返回"));
        // A second 确定 resets the form: the field is empty, the input is the only item left, and
        // only 返回 is offered.
        Emulator.command("确定");
        assertEquals("", form.inputField.getString());
        assertEquals(1, form.size());
        assertTrue(Emulator.hasCommand("返回"));
        assertFalse(Emulator.hasCommand("确定"));
        Emulator.command("返回");
        Emulator.waitForScreen(MainCanvas.class);
    }

    @Test
    public void job04OnlineLookupTestsTheConnectionOnceAndShowsTheServersAnswer() throws Exception {
        lookUpLocally("hello");
        lookUpOnline();
        String page = Emulator.text(AppResources.resultView);
        assertTrue(page, page.indexOf("int. 喂；你好") >= 0);
        assertTrue(page, page.indexOf("网络释义:") >= 0);
        // Record 1 of the storage holds one byte, the connection type the connection test settled
        // on; it must match Dic.connectionType and be 0 or 1.
        RecordStore rs = RecordStore.openRecordStore("youdao_dict_storage", false);
        byte type = rs.getRecord(1)[0];
        rs.closeRecordStore();
        assertEquals(Dic.connectionType, type);
        assertTrue(type == 0 || type == 1);
    }

    @Test
    public void job04OnlineLookupWithoutNetworkShowsTheNetworkError() throws Exception {
        lookUpLocally("good");
        // With no proxy target, the online request fails; restoring the target in finally keeps
        // every later online test working.
        Emulator.proxyTo(null);
        try {
            Emulator.pressGame(Canvas.DOWN);
            waitForLink(AppResources.resultView, 1);
            fireOnFocusedLink(AppResources.resultView);
            Emulator.waitForMessage("网络无法使用，或者解析数据有误");
        } finally {
            Emulator.proxyTo(Emulator.stub);
        }
        Emulator.paint();
        // The pending error message is expected to be cleared once the screen has painted it.
        assertEquals(null, Dic.networkErrorMessage);
    }

    @Test
    public void job04OnlineLookupFollowsAnAnswerMovedToABareHost() throws Exception {
        lookUpLocally("world");
        // The service answers the /search request with a 302 whose Location is a host with no
        // path, and answers the follow-up request with a page holding "moved here", so that text
        // shows the redirect was followed.
        ServerSocket moved = Emulator.answering(
                "/search?", "HTTP/1.1 302 Found\r\nLocation: http://dict.dictionary.example\r\nContent-Length: 0\r\n\r\n",
                " ", Emulator.ok("<y><r>moved here</r></y>"));
        try {
            Emulator.proxyTo(moved);
            // KEY_NUM4 starts the online lookup of the shown word directly, without moving the
            // focus to the link.
            Emulator.press(Canvas.KEY_NUM4);
            Emulator.waitForText(AppResources.resultView, "moved here");
        } finally {
            Emulator.proxyTo(Emulator.stub);
            moved.close();
        }
    }

    @Test
    public void job05TranslationTabTranslatesTheTypedText() throws Exception {
        Emulator.pressGame(Canvas.RIGHT);
        assertEquals(1, AppResources.tabIndex);
        final ScreenState tab = AppResources.translatePage;
        Emulator.waitFor("the empty tab", new Callable<Boolean>() {
            public Boolean call() {
                // The tab's state is 0 until its content has been laid out, so the test waits for
                // a nonzero state with busy cleared.
                return !tab.busy && tab.state != 0;
            }
        });
        assertEquals(RichTextPage.NORMAL, tab.state);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForScreen(TextBox.class);
        ((TextBox) Emulator.current()).setString("good morning");
        Emulator.command("确定");
        Emulator.waitForText(AppResources.translatePage, "翻译结果");
        // The service translates word by word: "good" becomes 好 and "morning" becomes 早上, and no
        // space goes between Chinese renderings, which gives 好早上.
        Emulator.waitForText(AppResources.translatePage, "好早上");
        Emulator.paint();
        Emulator.pressGame(Canvas.LEFT);
        assertEquals(0, AppResources.tabIndex);
    }

    @Test
    public void job05TappingTabsAndInputBoxesSwitchesTabsAndOpensTheInput() throws Exception {
        // tabX is private, so it is read by reflection; the translation tab starts one
        // dictionary-button width to the right of it, and tabY falls just below the top bar.
        Field tab = MainCanvas.class.getDeclaredField("tabX");
        tab.setAccessible(true);
        int translateTabX = tab.getInt(Dic.mainScreen) + AppResources.dictNormalButton.getWidth();
        int tabY = AppResources.topBarBack.getHeight() + 2;
        Dic.mainScreen.pointerReleased(translateTabX, tabY);
        assertEquals(1, AppResources.tabIndex);
        // The same point (20, 55) hits the input box on either tab: on tab 1 it opens the text
        // box, and on tab 0 it opens the search form.
        Dic.mainScreen.pointerReleased(20, 55);
        Emulator.waitForScreen(TextBox.class);
        Emulator.command("返回");
        Emulator.waitForScreen(MainCanvas.class);
        Dic.mainScreen.pointerReleased(tab.getInt(Dic.mainScreen) + 5, tabY);
        assertEquals(0, AppResources.tabIndex);
        Dic.mainScreen.pointerReleased(20, 55);
        Emulator.waitForScreen(SearchForm.class);
        Emulator.command("返回");
    }

    @Test
    public void job06ResultPagesScrollPageAndFollowLinks() throws Exception {
        ResultItem page = AppResources.resultView;
        lookUpLocally("dictionary");
        Emulator.press(Canvas.KEY_NUM4);
        Emulator.waitForText(page, "简明翻译来自:DictServiceStub");
        Emulator.paint();
        // More rows than fit in the visible height guarantee that the paging keys below have
        // somewhere to scroll.
        assertTrue(page.itemCount + " rows", page.itemCount > page.visibleHeight / page.rowHeight);

        // KEY_NUM7 pages down, so currentRow goes past 1, and KEY_NUM1 pages back to row 1; after
        // that, DOWN focuses link 1.
        Emulator.press(Canvas.KEY_NUM7);
        waitForRow(page, true);
        Emulator.press(Canvas.KEY_NUM1);
        waitForRow(page, false);
        Emulator.pressGame(Canvas.DOWN);
        waitForLink(page, 1);

        // A drag near the right edge, a third of the way down the page, must scroll it past row 1.
        Dic.mainScreen.pointerDragged(AppResources.screenWidth - 5, page.top + page.visibleHeight / 3);
        assertTrue(page.currentRow > 1);

        // After paging down twice, the focused link is the 更多释义 link, which the service builds as
        // the word's search URL; firing it hands that URL to the platform instead of loading it in
        // the page.
        Emulator.press(Canvas.KEY_NUM7);
        Emulator.press(Canvas.KEY_NUM7);
        fireOnFocusedLink(page);
        Emulator.waitFor("platformRequest", new Callable<Boolean>() {
            public Boolean call() {
                return Emulator.platformRequests.size() == 1;
            }
        });
        assertEquals("http://m.dictionary.example/search?q=dictionary", Emulator.platformRequests.elementAt(0));
    }

    private static void waitForRow(final RichTextPage page, final boolean down) throws Exception {
        Emulator.waitFor(down ? "a page down" : "a page up", new Callable<Boolean>() {
            public Boolean call() {
                // Paging down only has to leave row 1, while paging up must land exactly on row 1.
                return down ? page.currentRow > 1 : page.currentRow == 1;
            }
        });
    }

    /** FIRE on the focused link once the screen shows the focus, as a user sees it before pressing. */
    private static void fireOnFocusedLink(final RichTextPage page) throws Exception {
        // The sleep and the forced paint let the moved focus be drawn. FIRE is pressed only when
        // actionFlag is 1 and no paint is in progress, so it acts on the link that is drawn.
        Thread.sleep(100);
        Emulator.paint();
        Emulator.waitFor("the focused link on the screen", new Callable<Boolean>() {
            public Boolean call() {
                return page.actionFlag == 1 && !page.painting;
            }
        });
        Emulator.pressGame(Canvas.FIRE);
    }

    private static void waitForLink(final RichTextPage page, final int link) throws Exception {
        Emulator.waitFor("link " + link, new Callable<Boolean>() {
            public Boolean call() {
                // Link numbers count the page's links in order; 1 is the first link the focus
                // reaches with DOWN.
                return page.selectedLink == link;
            }
        });
    }

    @Test
    public void job07HelpFormShowsAndGoesBack() throws Exception {
        // Menu index 0 is help; the other tests use 1 for forum, 2 for feedback, 3 for software
        // update, 4 for about and 5 for exit.
        openMenuItem(0);
        Emulator.waitForScreen(HelpForm.class);
        Emulator.command("返回");
        Emulator.waitForScreen(MainCanvas.class);
    }

    /** Opens the menu with the left soft key, moves down to item index and selects it. */
    private static void openMenuItem(int index) throws Exception {
        Emulator.press(LEFT_SOFT);
        // The menu opens on its first item, so each DOWN moves one item: index 3 takes three
        // presses.
        for (int i = 0; i < index; i++) {
            Emulator.pressGame(Canvas.DOWN);
        }
        Emulator.paint();
        Emulator.pressGame(Canvas.FIRE);
    }

    @Test
    public void job08ForumAndFeedbackOpenTheirPagesInTheBrowser() throws Exception {
        // Each menu item hands its page URL to the platform, and the requests are recorded in the
        // order the items were chosen.
        openMenuItem(1);
        openMenuItem(2);
        assertEquals(2, Emulator.platformRequests.size());
        assertTrue(Emulator.platformRequests.elementAt(0).startsWith("http://forum.dictionary.example/m?"));
        assertTrue(Emulator.platformRequests.elementAt(1).startsWith("http://m.dictionary.example/feedback?"));
    }

    @Test
    public void job08WithNetworkingFoundUnusableTheMenuShowsTheNetworkError() throws Exception {
        // With the connection test turned off, networking counts as unusable, so the forum item
        // shows the error and opens nothing; the flag is turned back on in finally.
        Dic.connectionTestEnabled = false;
        try {
            openMenuItem(1);
            Emulator.waitForMessage("网络无法使用，或者解析数据有误");
            assertTrue(Emulator.platformRequests.isEmpty());
        } finally {
            Dic.connectionTestEnabled = true;
        }
    }

    /** Opens 软件更新 and waits for its answer. */
    private static String softwareUpdate() throws Exception {
        openMenuItem(3);
        Emulator.waitForScreen(UpdateForm.class);
        final Form form = (Form) Emulator.current();
        Emulator.waitFor("the update answer", new Callable<Boolean>() {
            public Boolean call() {
                // The first item's label starts with 正在检查更新 while the check runs, and the answer
                // replaces that label.
                return !((StringItem) form.get(0)).getLabel().startsWith("正在检查更新");
            }
        });
        // The form object keeps its label after 返回, so the answer can still be read from it.
        Emulator.command("返回");
        return ((StringItem) form.get(0)).getLabel();
    }

    @Test
    public void job09SoftwareUpdateFindsTheNewerVersionAndRequestsIt() throws Exception {
        // The default service reports a version newer than the MIDlet's, so the form names the
        // download URL and the same URL goes to the platform.
        String answer = softwareUpdate();
        String url = Emulator.platformRequests.elementAt(0);
        assertTrue(url, url.indexOf("/download?version=1.0.3") > 0);
        assertEquals("已找到更新，如果您的手机没有自动打开浏览器，请访问" + url, answer);
    }

    @Test
    public void job09SoftwareUpdateOnTheSameVersionOrWithoutNetworkSaysSo() throws Exception {
        // A second service reports the MIDlet's own version. networkError is set first so that a
        // stale failure flag is seen not to change the same-version answer.
        Object sameVersion = Emulator.startStub("1.0.2");
        try {
            Emulator.proxyTo(sameVersion);
            XmlConnection.networkError = true; // as an earlier background request that failed leaves it
            assertEquals("您现在使用的已经是最新版本的示例Java版手机词典", softwareUpdate());
            // MicroEmulator's Options > MIDlet Network access off: Connector.open itself is refused,
            // first with the connection type kept, then in the connection test
            org.microemu.cldc.http.Connection.setAllowNetworkConnection(false);
            // Both calls give the connection message: the first with the kept connection type, the
            // second through the connection test.
            assertEquals("网络无法连接，请稍后重试", softwareUpdate());
            assertEquals("网络无法连接，请稍后重试", softwareUpdate());
            assertTrue(Emulator.platformRequests.isEmpty());
        } finally {
            org.microemu.cldc.http.Connection.setAllowNetworkConnection(true);
            Emulator.proxyTo(Emulator.stub);
            // Resetting the connection type makes the next online request test the connection
            // again, rather than reuse the failed result.
            Dic.resetConnectionType();
            ((ServerSocket) sameVersion).close();
        }
    }

    @Test
    public void job10AboutShowsTheLocalWordCounts() throws Exception {
        openMenuItem(4);
        Emulator.waitForScreen(AboutForm.class);
        Form form = (Form) Emulator.current();
        StringBuffer all = new StringBuffer();
        // The form's text is joined across all its items, so the checks do not depend on which
        // item holds each count.
        for (int i = 0; i < form.size(); i++) {
            all.append(((StringItem) form.get(i)).getText());
        }
        assertTrue(all.toString(), all.toString().indexOf("本地收录英文词汇149条") >= 0);
        assertTrue(all.toString(), all.toString().indexOf("本地收录中文词汇40条") >= 0);
        Emulator.command("返回");
        Emulator.waitForScreen(MainCanvas.class);
    }

    @Test
    public void job12PageUpdateAfterAnOnlineLookupStoresTheNewHomePage() throws Exception {
        // Deleting the stored home page stores and setting the last update time to "0" make an
        // online lookup run the home page update again.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; i < stores.length; i++) {
            if (stores[i].startsWith("yd") || stores[i].equals("updatatime")) {
                RecordStore.deleteRecordStore(stores[i]);
            }
        }
        AppResources.lastUpdateTime = "0";
        lookUpLocally("book");
        lookUpOnline();
        // One record in ydidata means the home page image has been fetched and stored; the update
        // also records its time in updatatime and the page version "2" in ydversion.
        Emulator.waitFor("the stored home page image", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                RecordStore rs = RecordStore.openRecordStore("ydidata", true);
                int n = rs.getNumRecords();
                rs.closeRecordStore();
                return n == 1;
            }
        });
        RecordStore rs = RecordStore.openRecordStore("updatatime", false);
        long stamp = Long.parseLong(new String(rs.getRecord(1)));
        rs.closeRecordStore();
        assertTrue(System.currentTimeMillis() - stamp < 60000);
        rs = RecordStore.openRecordStore("ydversion", false);
        assertEquals("2", new String(rs.getRecord(1)));
        rs.closeRecordStore();

        // A new MainCanvas reads the stored page, whose data names homeimage-2.png. The image row
        // then takes "2" as its first field, but only some time after the page text appears.
        MainCanvas next = new MainCanvas();
        assertTrue(new String(MainCanvas.mainData, "utf-8").indexOf("homeimage-2.png") > 0);
        Emulator.waitForText(AppResources.resultView, "掌上首页");
        // the page is shown before its image rows are laid out (parseResult clears busy first)
        Emulator.waitFor("the stored image on the home page", new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(((String[]) AppResources.resultView.items.elementAt(2))[0]);
            }
        });
        assertNotNull(next);

        // an answer without an image address still brings its page; a page that does not come is asked again next time
        String newPage = "<response><version>3</version><url>http://mobile.dictservice.example/mainpage?v=3</url></response>";
        // In the second round, the update answer has a page URL but no image URL; the page is
        // still stored in ydmdata and the version becomes "3".
        ServerSocket service = Emulator.answering("/pageupdate", Emulator.ok(newPage), "/mainpage",
                Emulator.ok("<wml><card><p>v3</p></card></wml>"), " ", Emulator.ok(""));
        try {
            Emulator.proxyTo(service);
            new UpdateChecker();
            waitForRecord("ydmdata", "<p>v3</p>");
            assertEquals("3", record("ydversion"));
            service.close();
            // In the third round, replace turns every 3 into 4, in both the version and the page
            // URL. /mainpage then gets an empty response, so ydversion ends up with no record, and
            // the next check asks for the page again.
            service = Emulator.answering("/pageupdate", Emulator.ok(newPage.replace('3', '4')), "/mainpage", "",
                    " ", Emulator.ok(""));
            Emulator.proxyTo(service);
            new UpdateChecker();
            waitForRecord("ydversion", null);
        } finally {
            Emulator.proxyTo(Emulator.stub);
            service.close();
        }
    }

    /** Record 1 of the store as UTF-8 text, or null when the store has none. */
    private static String record(String store) throws Exception {
        // Opening with create set to true means an absent store reads as null here instead of
        // throwing, though it leaves an empty store behind.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.getNumRecords() == 0 ? null : new String(rs.getRecord(1), "utf-8");
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Waits until record 1 of the store holds text, or until the store has no record when text is null. */
    private static void waitForRecord(final String store, final String text) throws Exception {
        Emulator.waitFor(store + " holding " + text, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String held = record(store);
                // A null text waits for the store to have no record; otherwise it waits for record
                // 1 to contain the text.
                return text == null ? held == null : held != null && held.indexOf(text) >= 0;
            }
        });
    }

    @Test
    public void job13PauseKeepsTheScreenAndResumeBringsItBack() throws Exception {
        openMenuItem(0);
        Emulator.waitForScreen(HelpForm.class);
        // While paused, the test makes the main canvas current; startApp must still bring back the
        // help form that was showing when the MIDlet was paused.
        Dic.instance.pauseApp();
        assertTrue(Dic.paused);
        AppResources.display.setCurrent(Dic.mainScreen);
        Emulator.waitForScreen(MainCanvas.class);
        Dic.instance.startApp();
        assertFalse(Dic.paused);
        Emulator.waitForScreen(HelpForm.class);
        Emulator.command("返回");
    }

    @Test
    public void zJob11ExitFormCancelsOrEndsTheMidlet() throws Exception {
        // Menu index 5 opens a plain confirmation form: 取消 returns to the canvas, and 确定 destroys
        // the MIDlet, which is why this test has to run last.
        openMenuItem(5);
        Emulator.waitForScreen(Form.class);
        Emulator.command("取消");
        Emulator.waitForScreen(MainCanvas.class);
        openMenuItem(5);
        Emulator.waitForScreen(Form.class);
        assertFalse(Emulator.destroyed);
        Emulator.command("确定");
        assertTrue(Emulator.destroyed);
    }
}
