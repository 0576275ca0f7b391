// Stand-in for the share SDK (outside code no registry serves): the platform's name.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
