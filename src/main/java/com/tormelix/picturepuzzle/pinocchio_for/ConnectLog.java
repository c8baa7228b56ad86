/*
 * Sends one GET request to the host's log script, with the page, title and language given to the
 * constructor as query parameters. The constructor only stores the strings; logsave builds the
 * URL, reads just the status code and disconnects whatever the outcome.
 */
package com.tormelix.picturepuzzle.pinocchio_for;

import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectLog {

	public ConnectLog(String hosturl, String page, String title, String language) {
		str_hosturl = hosturl;
		str_page = page;
		str_title = title;
		str_language = language;
	}

	public void logsave() {
		String regurl = str_hosturl + "/master/rss/app_log_save.php?log_page="+str_page+"&log_type=android&log_title="+str_title+"&log_language="+str_language; 
		HttpURLConnection conn = null;
		try {
			URL url = new URL(regurl);

			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.connect();

			final int response = conn.getResponseCode();

			// Any status other than 200 returns early, but no body is read on either path, so both
			// end in the finally block.
			if (response != HttpURLConnection.HTTP_OK) {
				// 200だったらOK
				return;
			}

		} catch(Exception e) {
			// Failures are printed and swallowed, so the caller never learns whether the log was
			// saved.
			e.printStackTrace();

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	String str_hosturl = "";
	String str_page = "";
	String str_title = "";
	String str_language = "";
}
