package com.alveren.ghostsword.Util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareFileUtil {

	/** Copies an asset to a file in the app's files directory that other apps can read. */
	@SuppressWarnings("deprecation")
	public static File getShareFileFromAsset(Context context, String assetPath) {
		String name = new File(assetPath).getName();
		try {
			InputStream in = context.getAssets().open(assetPath);
			OutputStream out = context.openFileOutput(name, Context.MODE_WORLD_READABLE);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return context.getFileStreamPath(name);
	}
}
