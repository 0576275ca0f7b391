// Stand-in for the share SDK (outside code no registry serves): the platform's name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
