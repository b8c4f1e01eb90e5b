/*
 * Small file helpers over an Android Context. They read one string field from a JSON asset, check
 * the cache directory, and read, write, delete or copy files in the app's private files directory.
 * Errors are caught and reported through return values (false, an empty string or a default)
 * rather than thrown. writeFile, readFile, deleteFile and copyAssetToFile all use the files
 * directory, while hasCacheFile looks in the cache directory instead.
 */
package com.xiaomi.gamecenter.alipay.device;

import android.content.Context;

import com.naga.support.ConfigStringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class FileStorage {

	/**
	 * Starts from a decoded default and returns it unchanged if the asset is missing, is not valid
	 * JSON or lacks the key. The asset is read with a single read call sized by available().
	 */
	public static String readAssetConfig(Context context) {
		String name = ConfigStringDecoder.decode("");
		try {
			InputStream in = context.getAssets().open(ConfigStringDecoder.decode(""));
			byte[] Buffer = new byte[in.available()];
			in.read(Buffer);
			in.close();
			String config = new String(Buffer, ConfigStringDecoder.decode(""));

			JSONObject json = new JSONObject(config);
			name = json.getString(ConfigStringDecoder.decode(""));
		} catch (Exception e) {
		}
		return name;
	}

	public static boolean hasCacheFile(Context context, String fileName) {
		File file = new File(context.getCacheDir(), fileName);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * MODE_PRIVATE replaces any existing content. The text is encoded with the platform default
	 * charset.
	 */
	public static boolean writeFile(Context context, String fileName, String input) {
		try {
			FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			outputStream.write(input.getBytes());
			outputStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns false both when the file is absent and when deletion fails.
	 */
	public static boolean deleteFile(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Returns an empty string if the file cannot be opened or read.
	 */
	public static String readFile(Context context, String fileName) {
		String resStr = "";
		try {
			FileInputStream fis = context.openFileInput(fileName);
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);

			resStr = new String(buffer, ConfigStringDecoder.decode(""));
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resStr;
	}

	/**
	 * Copies only when the destination is absent, so an existing file is never refreshed from the
	 * asset. On failure the partial file is deleted so that a later call tries again. The absolute
	 * path is returned in every case.
	 */
	public static String copyAssetToFile(Context context, String fileName) {
		File dir = context.getFilesDir();
		File dst = new File(dir, fileName);
		if (!dst.exists()) {
			try {
				OutputStream os = new FileOutputStream(dst);
				InputStream is = context.getAssets().open(fileName);
				byte[] buffer = new byte[1024];

				int read = 0;
				while ((read = is.read(buffer)) > 0) {
					os.write(buffer, 0, read);
				}
				os.flush();
				is.close();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				dst.delete();
			}
		}
		return dst.getAbsolutePath();
	}

}
