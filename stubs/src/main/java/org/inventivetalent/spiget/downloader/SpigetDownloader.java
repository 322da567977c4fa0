// Stand-in for SpigetDownloader (see STANDIN in the README): opens a download URL.
package org.inventivetalent.spiget.downloader;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class SpigetDownloader {

	public URLConnection download(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.connect();
		return connection;
	}
}
