/*
 * Hooks that DownloadAppManager calls when a download begins and when it ends.
 */
package com.dorvira.download.app;

/**
 * @package com.dorvira.download.app
 */
public interface DownloadAppCallback {
	public void start();
	public void stop();
}
