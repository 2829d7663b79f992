package com.alveren.ghostsword.Util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RateUtil {

	/** Opens this app's page in the store app. */
	public static void Rate(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
