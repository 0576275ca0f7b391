// Stand-in for the share SDK's one-key share (outside code no registry serves): it starts an
// ACTION_SEND intent that names the platform and carries the text and the image address.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_IMAGE_URL = "imageUrl";

    private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");

    public void setPlatform(String platform) {
        intent.putExtra(EXTRA_PLATFORM, platform);
    }

    public void setTitle(String title) {
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
    }

    public void setText(String text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
    }

    public void setImageUrl(String url) {
        intent.putExtra(EXTRA_IMAGE_URL, url);
    }

    public void show(Context context) {
        context.startActivity(intent);
    }
}
