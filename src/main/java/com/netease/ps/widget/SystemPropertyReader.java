/*
 * Reads /system/build.prop once into a static string under a class-wide lock, then answers each
 * key with a multiline regex over that text. isMIUIv5 chains two lookups. A missing or unreadable
 * file, or a failed read, makes lookups return null and the read is retried on the next call.
 */
package com.netease.ps.widget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads properties from /system/build.prop.
 * 
 */
public class SystemPropertyReader {
	private static String sSysPropContent;

	public static final String getProp(String key) {
		synchronized (SystemPropertyReader.class) {
			if (sSysPropContent == null) {
				// Only what one read call returns, at most 32767 bytes, is kept.
				byte[] buf = new byte[32767];
				File prop = new File("/system/build.prop");
				if (prop.exists() == false || prop.canRead() == false) {
					return null;
				}

				FileInputStream fis = null;
				try {
					fis = new FileInputStream(prop);
					int len = fis.read(buf);
					sSysPropContent = new String(buf, 0, Math.max(len, 0));
					fis.close();
				} catch (FileNotFoundException e) {
					Logging.logStackTrace(e);
				} catch (IOException e) {
					Logging.logStackTrace(e);
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e2) {
							Logging.logStackTrace(e2);
						}
					}
				}
				if (sSysPropContent == null) {
					return null;
				}
			}
		}
		// Dots in the key are escaped to match literally. The value stops before any # comment and
		// is trimmed, e.g. "a.b = x # c" gives "x".
		Pattern pat = Pattern.compile("^\\s*" + key.replaceAll("\\.", "\\\\.")
				+ "\\s*=\\s*([^#\n]*?)\\s*(#[^\n]*)?$",
				Pattern.MULTILINE | Pattern.UNIX_LINES);
		Matcher matcher = pat.matcher(sSysPropContent);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

	public static final boolean isMIUIv5() {
		if (getProp("ro.miui.ui.version.code") == null) {
			return false;
		}
		String name = getProp("ro.miui.ui.version.name");
		if (name == null) {
			return false;
		}
		return name.equals("V5");

	}

}
