/*
 * Provides the input form for lookups, where each edit of the text field may start a
 * SuggestFetcher and OK submits the trimmed word, capped at 60 characters, as the search box hint
 * before starting a DefinitionFetcher and returning to the main screen. Text without any CJK
 * character, ASCII letter or digit is rejected by appending a warning and handing commands to an
 * InvalidInputListener, with ignoreEvents set until that listener calls clearIgnore. The text
 * field is item 0, and several paths delete item 1, such as the warning, when size() > 1. The
 * constructor starts a thread that copies the dictionary from Dic.instance, and static accessors
 * expose the log, lock and query thread to helper classes.
 */
package com.youdao.dic;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * 处理在词典输入用户界面的互相用户动作事件，包括输入，确定请求等
 */
public class SearchForm extends Form  implements Runnable, 
        CommandListener, ItemStateListener {
    
    Command okCommand = new Command("确定", Command.OK, 0);     // 确定
    Command backCommand = new Command("返回", Command.BACK, 0);     // 返回
    TextField inputField ;                      // 输入框
    DictionaryLoader dictionary;
    ChoiceGroup choices = null;
    private boolean ignoreEvents = false; 
    
    // 讓創建一個logger
    private final static Logger log = Logger.getLogger(SearchForm.class.getName());
    
    private Thread queryThread = null;
	private Object lock = new Object();
	
    /**
     * Each pair is an inclusive [low, high] range of char codes.
     */
    private static int[] cjkRange = new int[] { 0x4e00, 0x9fff };
    private static int[] cjkExtARange = new int[] { (int) 0x3400, 0x4dbf };
    private static int[] cjkCompatRange = new int[] { (int) 0xf900, 0xfaff };

    public SearchForm(String aTitle) {
        super(aTitle);
        
        inputField = new TextField("请输入：", "" , 60 , TextField.ANY);
        
        // 在后台取得词库
        Thread thread = new Thread(this);
        thread.start();
        append(inputField);

        // The field always starts empty here, so only Back is added; OK appears once
        // itemStateChanged sees non-blank text.
        if (inputField.getString() == null || inputField.getString().trim().equals("")) {
            // Do Nothing
        } else {
            addCommand(okCommand);
        }
        addCommand(backCommand);
        setCommandListener(this);
        setItemStateListener(this);
    }
    
	/**
	 * Returns true at the first CJK ideograph (basic, Extension A or compatibility block), ASCII
	 * letter or digit, so "?!a" passes because of 'a', while "?!" and "" fail.
	 */
	private static boolean containsWordChars(String word)  {
        for (int x = 0; x < word.length(); x++) {
            final char cc = word.charAt(x);
            final char c = cc;
            final int code = cc & 0xffff;

            boolean inRange;
            
            if ((code >= cjkRange[0] && code <= cjkRange[1])) {                       
                inRange = true;
            } else if ((code >= cjkExtARange[0] && code <= cjkExtARange[1])) {
                inRange = true;
            } else if ((code >= cjkCompatRange[0] && code <= cjkCompatRange[1])) {
                inRange = true;
            } else {
                inRange = false;
            }
            
            if (!inRange && c >= 'a' && c <= 'z') { 
               inRange = true;
            }
            if (!inRange && c >= 'A' && c <= 'Z') {
                inRange = true;
            }
            if (!inRange && c >= '0' && c <= '9') {
                inRange = true;
            }
            
            if (inRange) {
                return true;
            }
        }
        return false;
    }
	
    public void commandAction(Command c, Displayable s) {
    	if (c == okCommand) {
            // Only exactly empty text is handled here; whitespace-only text is trimmed to "" below
            // and takes the rejection path.
            if ("".equals(inputField.getString())) {
                if (size() > 1) {
                    delete(1);
                }
            } else {
	            if (!containsWordChars(inputField.getString().trim())) {
	                log.debug("Illegal");
	                // Blocks itemStateChanged while the warning is shown, until
	                // InvalidInputListener calls clearIgnore.
	                ignoreEvents = true;
	                if (size() > 1) {
	                    delete(1);
	                }
	                removeCommand(okCommand);
	                // Removing both commands and re-adding OK leaves OK as the only command, which
	                // is now handled by InvalidInputListener instead of this form.
	                removeCommand(backCommand);
	                this.append("您输入的单词不合法，请重新输入");
	                this.addCommand(okCommand);
	                this.setCommandListener(new InvalidInputListener(this));
	            } else {
	                String text = inputField.getString().trim();
	                // 60 matches the text field's maximum size.
	                if (text.length() > 60) {
		                text = text.substring(0, 60);
		            }
	                // AppResources.resultView must already be assigned, or this throws.
	                AppResources.resultView.hintText = text;
	                submitQuery();
	            }
            }
	        
        } else if (c == backCommand) {
            AppResources.display.setCurrent(Dic.mainScreen);
            DictResultPage.notifyWaiters(true);
        }
    }
    
    private void submitQuery() {
    	AppResources.display.setCurrent(Dic.mainScreen);
        MainCanvas.enabled = false;
        (new DefinitionFetcher(this)).start();
    }
    
    public void itemStateChanged(Item item) {
        if (ignoreEvents) {
            return;
        }
        
        log.debug("State changed [text=" + inputField.getString() + "]");
        
        
        if (item == inputField) {
            log.debug("arg0 == tfield, State changed [text=" + 
                    inputField.getString() + "]");
            
            if ("".equals(inputField.getString().trim())) {
                removeCommand(okCommand);
                
                if (size() > 1) {
                    delete(1);
                }
                return;
            }
            
            // OK is added for any non-blank text, even text that then fails the check, so pressing
            // it leads to the warning path.
            addCommand(okCommand);
            if (!containsWordChars(inputField.getString().trim())) {
                if (size() > 1) {
                    delete(1);
                }
                return;
            }
            log.debug("finish arg0, State changed [text=" + inputField.getString() + "]");
            // Every accepted edit starts a new SuggestFetcher, and queryThread only keeps a
            // reference to the most recent one.
            queryThread = new SuggestFetcher(this);
            queryThread.start();
        } else if (item == choices) {
            // it's a choice
	        if (choices != null) {
	            // Copies each selected entry into the field and clears its flag so the list is
	            // left unselected; with several selected, the last one wins, and it is then
	            // submitted.
	            boolean[] flags = new boolean[choices.size()];
	            choices.getSelectedFlags(flags);
	            for (int i = 0; i < flags.length; i++) {
	                if (flags[i]) {
	                    inputField.setString(choices.getString(i));
	                    flags[i] = false;
	                }
	            }
	            choices.setSelectedFlags(flags);
	            String word = inputField.getString().trim();
	            if (word.length() > 60) {
	                word = word.substring(0, 60);
	            }
	            AppResources.resultView.hintText = word;
	            submitQuery();
	        }
        }
    }
    
    public void run() {
        dictionary = Dic.instance.dictionary;
    }
    
    static Logger getLog() {
        return log;
    }
    
    // 恢复事件处理（参数不使用）
    static boolean clearIgnore(SearchForm form, boolean value) {
        form.ignoreEvents = false;
        // Always returns false.
        return false;
    }
    
    static Object getLock(SearchForm form) {
        return form.lock;
    }
    
    static Thread getQueryThread(SearchForm form) {
        return form.queryThread;
    }
}
