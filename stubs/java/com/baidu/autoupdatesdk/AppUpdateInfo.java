// Small working replacement for the auto-update SDK (outside code no registry serves).
package com.baidu.autoupdatesdk;

/** A newer version that the update server offers. */
public class AppUpdateInfo {
    final String changeLog;
    final String downloadUrl;

    AppUpdateInfo(String changeLog, String downloadUrl) {
        this.changeLog = changeLog;
        this.downloadUrl = downloadUrl;
    }

    public String getAppChangeLog() {
        return changeLog;
    }
}
