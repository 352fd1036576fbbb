/*
 * Checks in the background for a newer client version and reports the outcome on this form. The
 * constructor shows a waiting message and starts a worker whose run calls checkUpdate, which
 * repoints the shared XmlConnection host, requests the softupdate path with the key, local version
 * and IMEI, and reads a version and a URL from the first two results. A newer version shows the
 * link and asks the platform to open it; otherwise the form shows either an up-to-date message or,
 * when XmlConnection.networkError was set, a network error. Back returns to the main screen and
 * interrupts the worker.
 */
package com.youdao.dic;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class UpdateForm extends Form implements Runnable, CommandListener {

    private Command backCommand = new Command("返回", Command.BACK, 0); 

    private Thread worker;

    private static String checkUpdate() {
        ResultBuffer rb = new ResultBuffer();
        XmlConnection.host = AppResources.host;
        XmlConnection.hostUrl = "http://" + XmlConnection.host ;
        String request = "/softupdate?keyfrom=" + AppSettings.keyFrom
                + "&localVersion=" + AppResources.localVersion + "&imei="
                + AppResources.urlEncode(AppResources.imei);

        System.out.println("Request url:" + XmlConnection.hostUrl + request);

        XmlConnection.networkError = false; // set again only by this check's own request
        rb.fetch(request, true);
        Vector results = rb.getResults();
        if (results != null && results.size() >= 2) {
            // Any parsing problem, such as a non-numeric version part or a non-String result, is
            // swallowed and treated as no update.
            try {
                String version = (String) results.elementAt(0);
                String url = (String) results.elementAt(1);
                
                if (compareVersions(version, Dic.version) > 0) {
                    return url;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    // compares dotted versions part by part as numbers: 1.10 is newer than 1.9
    private static int compareVersions(String a, String b) {
        String[] x = AppResources.split(a, '.');
        String[] y = AppResources.split(b, '.');
        // Missing parts count as 0, so "2.0" equals "2" and "2.0.1" beats "2.0" by 1 in the third
        // part.
        for (int i = 0; i < x.length || i < y.length; i++) {
            int d = (i < x.length ? Integer.parseInt(x[i].trim()) : 0) - (i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }
    
    public UpdateForm(String title) {
        super(title);
        StringItem si = new StringItem("正在检查更新，请稍候...", "\n");
        append(si);
        
        addCommand(backCommand);
        setCommandListener(this);
        worker = new Thread(this);
        worker.start();
    }
    
    public final void run() {
        String link = checkUpdate();
        if (link != null) {
            try {
                // Index 0 is the waiting message, the form's only item at this point.
                delete(0);
                StringItem si = new StringItem(
                        "已找到更新，如果您的手机没有自动打开浏览器，请访问"
                                + link, "\n");
                append(si);
                
                // If the platform cannot open the link, the exception is only printed and the link
                // text stays on screen.
                Dic.instance.platformRequest(link);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            if (!XmlConnection.networkError) {
                delete(0);
                StringItem si = new StringItem("您现在使用的已经是最新版本的示例Java版手机词典", "\n");
                append(si);
                
            } else {
                showNetworkError();
                // The flag is shared static state, so it is cleared once the error has been
                // reported.
                XmlConnection.networkError = false;
            }
        }
    }
    
    public final void showNetworkError() {
        delete(0);
        StringItem si = new StringItem(
                "网络无法连接，请稍后重试", "\n");
        append(si);
        
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // Returns to Dic's main screen
        	AppResources.display.setCurrent(Dic.mainScreen);
            // set to interrupt
            worker.interrupt();
        }
    }
}
