package com.alveren.ghostsword;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads each dump file (*.dmp) in the activity's _searchDir to the backend with the player's
 * UserServerId, and deletes each file once its row is saved.
 */
public class UploadDumpService implements Runnable {

	@Override
	public void run() {
		GameActivity activity = GameActivity.getinstance();
		String strUserServerId = activity.getSharedPreferences("default", Context.MODE_PRIVATE).getString("UserServerId", "");
		File[] files = new File(activity._searchDir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (!file.getName().endsWith(".dmp")) {
				continue;
			}
			try {
				byte[] content = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				in.readFully(content);
				in.close();
				ParseObject dump = new ParseObject("DumpFile");
				dump.put("UserId", strUserServerId);
				dump.put("FileName", file.getName());
				dump.put("Content", content);
				dump.save();
				file.delete();
			} catch (IOException | ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
