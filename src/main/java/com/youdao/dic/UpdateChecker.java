package com.youdao.dic;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Background task started on creation. Asks the server for the current page
 * version; when it differs from the stored one, the new version, the new main
 * page data and the additional data are stored in RMS. On completion
 * DictResultPage is notified.
 */
public final class UpdateChecker implements Runnable {
	private Thread updateThread ;

	private ResultBuffer client;
	
	/**
	 * The check runs on its own thread from construction; nothing waits for it here.
	 */
	public UpdateChecker() {
		updateThread = new Thread(this);
		updateThread.start();
	}
	
	public final void run() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(
					"ydversion", true);
			// Record 1 of "ydversion" holds the stored version. An empty store or any failure
			// gives "-1", which is what the server receives as localVersion.
			byte versionBytes[] = recordStore.getNumRecords() > 0 ? recordStore.getRecord(1) : "-1".getBytes();
			AppResources.localVersion = new String(versionBytes);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			AppResources.localVersion = "-1";
		}
		
		client = new ResultBuffer();
		XmlConnection.host = AppResources.host;
		XmlConnection.hostUrl = "http://" + XmlConnection.host;
		// The reply is read as entries: latest version, main page address, and optionally the
		// additional data address.
		client.fetch("/pageupdate?keyfrom=" + 
				AppSettings.keyFrom + "&localVersion=" + 
				AppResources.localVersion + "&imei=" +
				AppResources.urlEncode(AppResources.imei), true);
		Vector result = null;
		
		if ((result = client.getResults()) != null) {
			if (result.size() >= 2) {
				try {								
					String latestVersion = (String)(result.elementAt(0));
					AppResources.mainPageUrl = (String)(result.elementAt(1));
					// Without a third entry the additional data address is empty.
					AppResources.mainImageUrl = result.size() > 2 ? (String)(result.elementAt(2)) : "";
					if (!AppResources.localVersion.equals(latestVersion)) {
						// The new version is kept in memory even if the store write below fails;
						// that failure is ignored.
						AppResources.localVersion = latestVersion;
					    // New version: store it, then download and store the new main page
						try {
							RecordStore recordStore = RecordStore.openRecordStore(
									"ydversion", true);
							byte versionBytes[] = 
								AppResources.localVersion.getBytes();
							// Each store holds a single record: record 1 is overwritten when
							// present, else added.
							if (recordStore.getNumRecords() > 0) 
								recordStore.setRecord(1,versionBytes,0,versionBytes.length);							
							else
								recordStore.addRecord(versionBytes,0,versionBytes.length);	
							recordStore.closeRecordStore();					
						} catch (Exception e) { }						
						// split the page address into host and path
						if (AppResources.mainPageUrl.startsWith("http://"))
							AppResources.mainPageUrl = AppResources.mainPageUrl.substring(7);
						// The host change is static and stays for later requests. Example: "h/p/q"
						// gives host "h" and page path "/p/q".
						XmlConnection.host = AppResources.split(AppResources.mainPageUrl, '/')[0];
						XmlConnection.hostUrl = "http://" + XmlConnection.host;
						AppResources.mainPageUrl = "/" + AppResources.mainPageUrl.substring(
								AppResources.mainPageUrl.indexOf("/")+1);
						byte data[] = null;
						if ((data = client.fetch(AppResources.mainPageUrl, true))!=null) {
							try {															
								RecordStore recordStore = RecordStore.openRecordStore(
										"ydmdata", true);
								MainCanvas.mainData = data;
								if (recordStore.getNumRecords() > 0) 
									recordStore.setRecord(1,MainCanvas.mainData,0,MainCanvas.mainData.length);							
								else
									recordStore.addRecord(MainCanvas.mainData,0,MainCanvas.mainData.length);	
								recordStore.closeRecordStore();
								// additional data from the third entry
								if ((data = AppResources.fetchBytes(
										AppResources.mainImageUrl))!=null) {
									RecordStore rs2 = RecordStore.openRecordStore("ydidata", true);
	      		 		   				if (rs2.getNumRecords() > 0) 
	      		 		   					rs2.setRecord(1,data,0,data.length);	      		 		   					
	      		 		   				else
	      		 		   					rs2.addRecord(data,0,data.length);	      		 		   						      		 		   							
	      		 		   				rs2.closeRecordStore();
								}
							} catch (Exception e) { }								
						}						
						else // no page: the version is not kept, so the next check fetches it again
							RecordStore.deleteRecordStore("ydversion");
					}
				} catch (Exception e) { }
			}
		}
		// Waiters are notified in every case, including no reply, a short reply or a swallowed
		// exception.
		DictResultPage.notifyWaiters(true);
	}
}
