/*
 * Holds the total and downloaded byte counts for one progress step and turns them into a whole
 * percentage.
 */
package com.dorvira.download.app;

/**
 * @package com.dorvira.download.app
 */
public class DownloadAppProgress {
	private int fileSize;  //文件大小,byte
	private int downSize;  //文件已下载部分的大小, byte

	public DownloadAppProgress(int fileSize, int downSize) {
		this.fileSize = fileSize;
		this.downSize = downSize;
	}

	public int getFileSize() { return fileSize; }

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getDownSize() {
		return downSize;
	}

	public void setDownSize(int downSize) {
		this.downSize = downSize;
	}

	public int getPercent() {
		// For example, 512 of 2048 bytes gives 25. The clamps keep the result in 0..100 even when
		// downSize exceeds fileSize or fileSize is zero or negative.
		int temp = (int) (((double) downSize / fileSize) * 100);
		if (temp > 100) temp = 100;
		if (temp < 0) temp = 0;
		return temp;
	}

}
