/*
 * Sends an image file to other apps through the system share chooser.
 */
package com.alveren.ghostsword.Util;

import android.content.Intent;
import android.net.Uri;

import com.alveren.ghostsword.GameActivity;

import java.io.File;

public class ShareUtil {

	/** Starts a share chooser with the image file. */
	public static void share(GameActivity activity, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
