package eu.ixtator.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

public class StringUtils {
	
	private StringUtils() {}
	
	public static final String colors(final String s) {
		return ChatColor.translateAlternateColorCodes('&', s);
	}
	
	public static final Map<String, String> toStringMap(final Map<String, Boolean> other) {
		Map<String, String> map = new HashMap<>();
		for (final Map.Entry<String, Boolean> entry : other.entrySet())
			map.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		return map;
	}
	
	/**
	 * A String wrapper class that allows mutability.
	 *
	 */
	public static final class RString {
		
		private String str;
		
		/**
		 * Wraps a string in a RString to allow mutability and editing operations and saves it.
		 * @param str The String to wrap.
		 */
		public RString(final String str) {
			this.str = str;
		}
		
		/**
		 * Replaces a substring from the String.
		 * @param target The sequence of char values.
		 * @param replacement The replacement.
		 * @return The new String.
		 */
		public final String replace(final String target, final String replacement) {
			return str = str.replace(target, replacement);
		}
		
		/**
		 * Returns the String associated with this RString.
		 * @return The String associated with this RString.
		 */
		@Override
		public final String toString() {
			return str;
		}
		
		/**
		 * Checks if this String equals another one.
		 * @param other The object to compare to this instance.
		 * @return True if this String instance equals the String specified.
		 */
		public final boolean equals(final Object other) {
			return other != null && other.toString().equals(this.toString());
		}
		
		/**
		 * Returns a copy of this RString.
		 * @return A copy of this RString.
		 */
		public final RString clone() {
			return new RString(str);
		}
		
	}
	
	/**
	 * Returns a String from an URL.
	 * @param url The URL to get a String from.
	 * @param encoding The encoding.
	 * @return A String from the URL and encoding.
	 * @throws IOException If an I/O error occurs.
	 */
	public static final String toString(final URL url, final Charset encoding) throws IOException {
		try (InputStream is = url.openStream()) {
			InputStreamReader reader = new InputStreamReader(is, encoding);
			StringBuilder builder = new StringBuilder();
			final char[] buffer = new char[4096];
			int read;
			while (-1 != (read = reader.read(buffer))) {
				builder.append(buffer, 0, read);
			}
			return builder.toString();
		}
	}
	
}
