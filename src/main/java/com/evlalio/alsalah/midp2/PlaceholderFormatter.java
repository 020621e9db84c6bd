package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.midp.ImageLoader;

/**
 * Internationalized string translator.
 * Strings are communicated between the application and the resource bundle
 * using keys. Placeholders <code>{0}</code> in the bundle are replaced
 * with a parameter passed along with key in the execution method invocation.
 */
public final class PlaceholderFormatter extends ImageLoader {

	/**
	 * Replaces only the first {0}; for "Hi {0}!" and "Sam" the result is "Hi Sam!". A missing key
	 * returns null.
	 */
	public static String formatLocalized(final String key, final String arg) {

		String text = Strings.getString(key);

		if (text != null) {

			int x = text.indexOf("{0}");

			if (x != -1) {
				text = new StringBuffer()
						.append(text.substring(0, x))
						.append(arg)
						.append(text.substring(x + 3)).toString();
			}
		}

		return text;
	}
}
