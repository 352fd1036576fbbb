/*
 * Collects the text of every character event from its HttpTransfer into a Vector, ignoring element
 * structure; fetch returns the transfer's raw bytes.
 */
package com.youdao.dic;

import java.util.Vector;

public class ResultBuffer implements ResultListener
{

	public ResultBuffer()
	{
		transport = null;
		results = null;
		transport = new HttpTransfer(this);
		results = new Vector();
	}

	public byte[] fetch(String url, boolean gzipped)
	{
		// Old results are cleared first, so getResults holds only text from the latest fetch.
		if (results != null)
			results.removeAllElements();
		return transport.request(url, null, 0, true);
	}

	public void endDocument()
	{
	}

	public void startElement(String fieldname, XmlElement attr)
	{
	}

	public void endElement(String fieldname)
	{
	}

	public void characters(String result)
	{
		results.addElement(result);
	}

	public Vector getResults()
	{
		return results;
	}

	DataSource transport;
	Vector results;
}
