/*
 * Keeps string content in flat files under the runtime "gPathCache" directory and uses the given
 * key directly as the file name. getInstance creates one shared instance on first use. Its
 * constructor starts a background thread that deletes files older than a fixed age. writeFile
 * stores content, getFileToString reads it back subject to an age limit in seconds, and deleteFile
 * and clear remove entries.
 */
package com.dorvira.network;

import android.util.Log;

import com.dorvira.utils.RunTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileCache {
	private static FileCache _fileCache = null;

	private File cacheDir;

	public static FileCache getInstance() {
		if (_fileCache == null) {
			_fileCache = new FileCache();
		}
		return _fileCache;
	}
	
	private FileCache() {
		cacheDir = new File(RunTime.Get("gPathCache"));
		
		Thread clearer = new Thread(new Runnable() {

			@Override
			public void run() {
				clearTooOld();
			}

		});

		clearer.start();
	}

	public void clearTooOld() {
		// 12 * 24 * 3600 * 1000 = 1,036,800,000 ms, which is twelve days and still fits in an int.
		final int keepMillis = 12 * 24 * 3600 * 1000;

		long curTime = System.currentTimeMillis();

		File[] files = cacheDir.listFiles();

		if (files != null) {
			for (File f : files) {
				// The absolute difference is used, so a file whose timestamp is more than the
				// limit in the future is deleted as well.
				long timePass = f.lastModified() - curTime;

				if (timePass < 0) {
					timePass = -timePass;
				}

				if (timePass > keepMillis) {
					Log.w("FileCache", "delete:" + f.getAbsolutePath());
					f.delete();
				}
			}
		}
	}

	public void clear() {
		File[] files = cacheDir.listFiles();

		if (files == null) {
			return;
		}

		for (File f : files)
			f.delete();
	}

	public File getFile(String url) {
		return new File(cacheDir, url);
	}

	public void deleteFile(String url) {
		File f = new File(cacheDir, url);

		if (f != null) {
			f.delete();
		}
	}

	public String getFileToString(String url, long timeOut) {
		File file = getFile(url);
		String result = null;

		if (file != null && file.exists() && file.isFile()) {
			long expiredTime = System.currentTimeMillis() - file.lastModified();

			// timeOut is in seconds, and a negative value means no age limit. For example, a file
			// written 90 s ago with a timeOut of 60 gives 90 < 60, which is false, so null is
			// returned.
			if (timeOut < 0 || (expiredTime / 1000) < timeOut) {
				try {
					byte[] bs = new byte[1024];

					FileInputStream fs = new FileInputStream(file);

					// The bytes are gathered whole and decoded once, so a character split
					// between two reads stays intact.
					ByteArrayOutputStream sb = new ByteArrayOutputStream();

					while (true) {
						int readed = fs.read(bs);

						if (readed == -1) {
							break;
						}

						sb.write(bs, 0, readed);
					}
					fs.close();

					result = sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public void writeFile(String url, String content) {
		// mkdir creates only the last directory, so its parent must already exist.
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		File file = getFile(url);
		try {
			FileOutputStream fs = new FileOutputStream(file, false);
			// getBytes uses the platform default charset, and sb.toString decodes with the same
			// default when the file is read.
			byte[] buffer = content.getBytes();
			fs.write(buffer);
			fs.flush();
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
