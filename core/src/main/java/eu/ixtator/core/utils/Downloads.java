/*
 * Static helpers for updates: a numeric version comparison, an asynchronous download of the API
 * jar with a main-thread callback, and a channel-based stream copy that Downloader uses as well.
 */
package eu.ixtator.core.utils;

import eu.ixtator.core.TaigaPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class Downloads {

	private static final String API_URL = "https://files.example/taigalib/master/";

	private Downloads() {}

	/**
	 * True only when version is strictly newer, comparing numeric parts from the left with missing
	 * parts read as 0: "1.10" vs "1.9.5" is true at 10 > 9, and "1.2" vs "1.2.0" is false; an
	 * unparseable version gives false, an unparseable comparison true.
	 */
	public static final boolean compareVersions(final String version, String comparison) {

		final int[] versionNumbers = intArrayFromVersion(version);
		final int[] comparisonNumbers = intArrayFromVersion(comparison);

		if(versionNumbers == null) return false;
		if(comparisonNumbers == null) return true;

		final int length = versionNumbers.length > comparisonNumbers.length ? versionNumbers.length : comparisonNumbers.length;

		for(int i = 0; i < length; i++) {
			final int versionNumber = versionNumbers.length > i ? versionNumbers[i] : 0;
			final int comparisonNumber = comparisonNumbers.length > i ? comparisonNumbers[i] : 0;
			if(versionNumber == comparisonNumber) continue;
			else if(versionNumber > comparisonNumber) return true;
			else return false;
		}
		return false;

	}

	public static final void downloadAPI(final String name, final File file, final Runnable callback) {

		final TaigaPlugin plugin = TaigaPlugin.getPlugin(TaigaPlugin.class);

		plugin.logger.info("[DOWNLOAD] Downloading " + name + " API...");
		final Timer timer = new Timer().start();

		// The callback runs once on the main thread on every path: after a failed version read it
		// is scheduled before returning, otherwise after the jar attempt, whether or not that
		// succeeded.
		plugin.scheduler.runTaskAsynchronously(plugin, () -> {

			String version;

			try (final InputStream in = new URL(API_URL + "version.txt").openStream();
					final InputStreamReader reader = new InputStreamReader(in)) {
				// A single read of at most 64 chars is taken as the whole version text.
				char[] buff = new char[64];
				final int len = reader.read(buff);
				// drop a trailing non-digit character such as a line break
				char[] ver = new char[Character.isDigit(buff[len - 1]) ? len : len - 1];
				System.arraycopy(buff, 0, ver, 0, ver.length);
				version = new String(ver);
				plugin.logger.debug("Version " + version);
			} catch(final Exception e) {
				plugin.logger.error("[DOWNLOAD] Error while downloading " + name + " API:", e);
				plugin.scheduler.runTask(plugin, callback);
				return;
			}

			// The version just read picks the jar name, and the jar is streamed straight into
			// file.
			try (final InputStream in = new URL(API_URL + "TaigaCore_API_" + version + ".jar").openStream();
					final FileOutputStream out = new FileOutputStream(file)) {
				copyStream(in, out);
				plugin.logger.info("[DOWNLOAD] Download completed (" + timer.getTime() + ")");
			} catch(final Exception e) {
				plugin.logger.error("[DOWNLOAD] Error while downloading " + name + " API:", e);
			}

			plugin.scheduler.runTask(plugin, callback);

		});

	}

	public static final void copyStream(final InputStream in, final OutputStream out) throws Exception {

		final ReadableByteChannel channelIn = Channels.newChannel(in);
		final WritableByteChannel channelOut = Channels.newChannel(out);

		final ByteBuffer buffer = ByteBuffer.allocate(4096);

		// Keeps looping after end of input while the buffer still holds bytes, so partial writes
		// are finished; flip exposes the unwritten data and compact moves any rest to the front.
		while(channelIn.read(buffer) != -1 || buffer.position() > 0) {
			buffer.flip();
			channelOut.write(buffer);
			buffer.compact();
		}

		// Closing these channels also closes the given streams.
		channelIn.close();
		channelOut.close();

	}

	private static final int[] intArrayFromVersion(final String version) {

		// Runs of dots collapse to one, every char but digits and dots is dropped, and one leading
		// and one trailing dot are trimmed, so "v1.2-beta" gives [1, 2]; "abc" becomes "", whose
		// single empty part fails to parse and yields null.
		if(version == null || version.equals("")) return null;

		String splitVersion = version;
		splitVersion = splitVersion.replaceAll("\\.{2,}", ".");
		splitVersion = splitVersion.replaceAll("[^0-9.]", "");

		if(splitVersion.startsWith(".")) splitVersion = splitVersion.substring(1);

		if(splitVersion.endsWith(".")) splitVersion = splitVersion.substring(0, splitVersion.length() - 1);

		final String[] versionStringNumbers = splitVersion.split("\\.");
		final int[] versionNumbers = new int[versionStringNumbers.length];

		for(int i = 0; i < versionStringNumbers.length; i++) {
			try {
				versionNumbers[i] = Integer.parseInt(versionStringNumbers[i]);
			} catch(final NumberFormatException e) {
				return null;
			}
		}

		return versionNumbers;

	}

}
