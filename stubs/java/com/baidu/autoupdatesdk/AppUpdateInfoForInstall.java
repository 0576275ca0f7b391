// Small working replacement for the auto-update SDK (outside code no registry serves).
package com.baidu.autoupdatesdk;

/** A package already downloaded for install; this replacement never has one. */
public class AppUpdateInfoForInstall {
}
