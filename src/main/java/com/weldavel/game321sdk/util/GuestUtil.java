/*
 * Stores the local guest as a two-line UTF-8 file in the app's files directory. creatGustFile
 * overwrites the file with the id and the token, and the two readers return the first or the
 * second line. A failed write is only printed, while a reader throws IOException when the file is
 * missing, so callers either check getGuestIsExist first or catch the exception.
 */
package com.weldavel.game321sdk.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The guest id and its token, kept in a file on the device: the id on the first line, the token
 * on the second.
 */
public class GuestUtil {
	private static final String GUEST_FILE = "game321sdk_guest";

	private static File getGuestFile(Context context) {
		return new File(context.getFilesDir(), GUEST_FILE);
	}

	public static void creatGustFile(Context context, String guestId, String token) {
		try {
			FileOutputStream out = new FileOutputStream(getGuestFile(context));
			out.write((guestId + "\n" + token + "\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean getGuestIsExist(Context context) {
		return getGuestFile(context).exists();
	}

	public static String getLocalGuest(Context context) throws IOException {
		return readLine(context, 0);
	}

	public static String getLocalGuestToken(Context context) throws IOException {
		return readLine(context, 1);
	}

	private static String readLine(Context context, int index) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(getGuestFile(context)), "UTF-8"));
		try {
			String line = null;
			// Reads index+1 lines and keeps the last one; for example, index 1 skips the id and
			// returns the token. A file with too few lines gives "" instead of null.
			for (int i = 0; i <= index; i++) {
				line = reader.readLine();
			}
			return line == null ? "" : line;
		} finally {
			reader.close();
		}
	}
}
