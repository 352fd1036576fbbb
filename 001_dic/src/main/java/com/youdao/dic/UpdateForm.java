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

    private static String checkForUpdate() {
        ResultSession http = new ResultSession();
        XmlHttpClient context = http.getContext();
        context.host = ResourceHelper.serverHost;
        context.hostUrl = "http://" + context.host;
        String request = "/softupdate?keyfrom=" + AppInfo.keyFrom +
                "&localVersion=" + ResourceHelper.localVersion +
                "&imei=" + ResourceHelper.urlEncode(ResourceHelper.imei);
        System.out.println("Request url:" + context.hostUrl + request);
        http.fetchResponse(request, true);

        Vector results = http.getResults();

        if (results == null || results.size() < 2) {
            return null;
        }
        try {
            String version = (String) results.elementAt(0);
            String downloadUrl = (String) results.elementAt(1);

            if (version.compareTo(Dic.version) > 0) {
                return downloadUrl;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public UpdateForm(final String title) {
        super(title);
        append(new StringItem("正在检查更新，请稍候...", "\n"));
        addCommand(backCommand);
        setCommandListener(this);
        worker = new Thread(this);
        worker.start();
    }

    public final void run() {
        String appUrl = checkForUpdate();
        if (appUrl != null) {
            try {
                delete(0);
                append(new StringItem("已找到更新，如果您的手机没有自动打开浏览器，请访问"
                        + appUrl, "\n"));
                Dic.instance.platformRequest(appUrl);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }
        if (XmlHttpClient.connectionError) {
            showNetworkError();
            XmlHttpClient.connectionError = false;
            return;
        }
        delete(0);
        append(new StringItem("您现在使用的已经是最新版本的示例Java版手机词典",
                "\n"));
    }

    public final void showNetworkError() {
        delete(0);
        append(new StringItem("网络无法连接，请稍后重试", "\n"));
    }

    public final void commandAction(final Command command,
                                    final Displayable displayable) {
        if (command == backCommand) {
            ResourceHelper.display.setCurrent(Dic.mainScreen);
            worker.interrupt();
        }
    }

}
