/*
 * Performs one HTTP exchange for the owning XmlHttpClient and feeds the reply into its parser. A
 * Location header makes it reconnect through a fixed gateway to the new path, and a failure
 * retries once before reporting an error. These recursive calls share the client's connection,
 * streams, host and baseUrl, as well as static counters on ResourceHelper and Dic. The search
 * screen's pending flag is checked between stages so the request can be dropped. The result is
 * true once a reply with a result has been parsed or the client was aborted, and false when the
 * request is dropped or fails.
 */
package com.youdao.dic;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * This class is intended to handle the connection with server and deal with redirection 
 * when it's appropriate.
 * 
 */
final class RedirectingConnector{

    /**
     * Client whose connection, streams, host and baseUrl this class reads and overwrites, so a
     * redirect changes the client's later requests too.
     */
    private final XmlHttpClient owner;
    
    RedirectingConnector(final XmlHttpClient owner){
	this.owner = owner;
    }
    
    /**
     * mode and timeout reach parseResponse as its mode (1 copies raw bytes) and its count of
     * leading bytes to skip; re_request marks a call that must not retry again after a failure.
     */
    public final boolean doConnect(String url, byte[] cmdBytes, int mode, String method,
	    int timeout, boolean supressSplash, boolean re_request, final SearchScreen searchScreen) {
	Dic.instance.startTestConnection();

	if(searchScreen.getPending()) return false;
	
	// Incremented for every attempt, including each redirect and retry; the success and error
	// paths decrement it, clamped at zero.
	ResourceHelper.retryCount++;
	String requestUrl = owner.baseUrl + url;
	// baseUrl ends with '/', so leading slashes are dropped: "/a" becomes baseUrl + "a".
	if (url.startsWith("//")) {
	    requestUrl = owner.baseUrl + url.substring(2);
	} else if (url.startsWith("/")) {
	    requestUrl = owner.baseUrl + url.substring(1);
	}
	int net = -1;
	net = Dic.connectionType;
	if (net == -1) {
	    XmlHttpClient.onConnectionError();
	    return false;
	}
	// Types 1 and 2 connect straight to hostUrl with the unstripped url; other types go through
	// baseUrl.
	if (net != 1 && net != 2) {
	    new StringBuffer().append("connectCMWAP").append(net).toString();
	} else {
	    new StringBuffer().append("connectCMNET").append(net).toString();
	    requestUrl = owner.hostUrl + url;
	}
	XmlHttpClient.lastLog = new StringBuffer().append(" url 地址 ").append(requestUrl).append("\n").toString();
	try {
	    if(searchScreen.getPending()) return false;
	    
	    XmlHttpClient.getLogger().debug(new StringBuffer().append("Try to connect = [").append(requestUrl).append("]").toString());
	    XmlHttpClient.requestStartTime = System.currentTimeMillis();
	    owner.connection = (HttpConnection) Connector.open(requestUrl);
	    // For type 0 the URL names baseUrl, so the real server goes in X-Online-Host.
	    if (net == 0) {
		XmlHttpClient.getLogger().debug(new StringBuffer().append("Set server url = [").append(owner.host).append("]").toString());
		owner.connection.setRequestProperty("X-Online-Host", owner.host);
		
	    }
	  
	    XmlHttpClient.getLogger().debug(new StringBuffer().append("Connection type = ").append(net).toString());
	     owner.connection.setRequestMethod(method);
	    
	    if (method.toUpperCase().equals("POST")) {
	       
		owner.connection.setRequestProperty("Content-Type",
		"application/x-www-form-urlencoded");
	    }
	    if (cmdBytes != null && method.toUpperCase().equals("POST")) {
		System.out.println("Try to open data output stream.");
		owner.outputStream = ((OutputConnection) owner.connection).openDataOutputStream();
		owner.outputStream.write(cmdBytes);
		System.out.println("finish open data output stream.");
	    }
	    
	    // Each pending check drops the request, closing what is open, once the search screen
	    // reports pending.
	    if(searchScreen.getPending()) { owner.closeStreams(); return false; }
	    
	    // getResponseCode makes the exchange happen; ok is only logged, so what follows depends on
	    // Location and on the parsed body.
	    boolean ok = owner.connection.getResponseCode() == HttpConnection.HTTP_OK;
	    XmlHttpClient.getLogger().debug(new StringBuffer().append("connection ok = ").append(ok).toString());
	    String location = owner.connection.getHeaderField("Location");
	    
	    if(searchScreen.getPending()) { owner.closeStreams(); return false; }
	    
	    XmlHttpClient.getLogger().debug(new StringBuffer().append("new_uri=").append(location).toString());
	    if (location != null && !"".equals(location)) {
		XmlHttpClient.getLogger().debug("Try jumper.");
		owner.connection.close();
		XmlHttpClient.lastLog = new StringBuffer().append(XmlHttpClient.lastLog).append(" 跳转 ").append(location).append("\n").toString();
		ResourceHelper.statusText = location;
		if (location.indexOf("http://") == 0) {
		    location = location.substring(7, location.length());
		}
		int d = location.indexOf("/");
		if (d == -1) {
		    owner.host = location;
		    d = location.length();
		    location = location + "/";
		} else {
		    owner.host = location.substring(0, d);
		}
		owner.baseUrl = "http://10.0.0.172:80/";
		return doConnect(location.substring(d, location.length()), cmdBytes, mode,
			method, timeout, supressSplash, false, searchScreen);
	    }
	    owner.inputStream = ((InputConnection) owner.connection).openDataInputStream();
	    XmlHttpClient.getLogger().debug("success open data input stream.");
	    XmlHttpClient.setNoResult(owner, false);
	   
	    if(searchScreen.getPending()) { owner.closeStreams(); return false; }
	    
	    owner.parseResponse(owner.inputStream, null, mode, timeout, true);
	    // parseResponse sets noResult when the body lacks a translation or y element; throwing
	    // sends that case into the retry path below.
	    if (XmlHttpClient.isNoResult(owner)) {
		XmlHttpClient.setNoResult(owner, true);
		throw new Exception("Parse error.");
	    }
	    
	    if (Dic.currentConnectionType() == 0) ResourceHelper.enabled = true;

	    // An aborted client still reports true, after its streams are closed.
	    if (owner.aborted) {
		owner.closeStreams();
		return true;
	    }
	    ResourceHelper.retryCount--;
	    if (ResourceHelper.retryCount < 0) ResourceHelper.retryCount = 0;
	    owner.closeStreams();
	    if(owner == ResourceHelper.searchBox.getOwner()) SearchBox.sticky = true;
	} catch (SecurityException e) {
	    
		// Permission failures are not retried: flag the error and show it on an open update form.
		XmlHttpClient.connectionError = true;
	    
	    if (ResourceHelper.display.getCurrent() instanceof UpdateForm) {
		((UpdateForm)ResourceHelper.display.getCurrent()).showNetworkError();
	    }
	    XmlHttpClient.onConnectionError();
	    return false;
	} catch (Exception e) {
	    owner.closeStreams();
	    XmlHttpClient.getLogger().debug(new StringBuffer().append("Connection error! failed ").append(e.toString()).toString());
	    XmlHttpClient.getLogger().debug(new StringBuffer().append("time 1:").append(System.currentTimeMillis()-XmlHttpClient.requestStartTime).toString());

	    // Any other failure clears the connection type before the single retry.
	    Dic.resetConnectionType();
	    boolean d = true;
	    // retry once before reporting the error
	    if (!re_request)
		d = doConnect(url, cmdBytes, mode, method, timeout, supressSplash, true, searchScreen);
	    else {
		XmlHttpClient.onConnectionError();
		d = false;
	    }
	    e.printStackTrace();
	    ResourceHelper.retryCount--;
	    if (ResourceHelper.retryCount < 0)
		ResourceHelper.retryCount = 0;
	    XmlHttpClient.getLogger().debug(new StringBuffer().append("time 2:").append(System.currentTimeMillis()-XmlHttpClient.requestStartTime).toString());
	    return d;
	} finally {
	    
		// Runs for every nested redirect or retry call as well, so the innermost call clears
		// Dic.connecting first unless redirected is set.
		XmlHttpClient.getLogger().debug("connectH_get() 902 :  set connecting to be false");
	    if(!XmlHttpClient.isRedirected(owner)){
		Dic.connecting = false;
	    } else {
		XmlHttpClient.clearRedirected(owner, false);
	    }
	  }
	
	return true;
    }

    
}
