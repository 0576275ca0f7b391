/*
 * Opens the share dialog from the home screen once a gallery has loaded and waits for the ad slot
 * 3 image. It then taps each of the four platform rows. Each tap must start an ACTION_SEND intent
 * that carries the platform name, the slogan text and the gallery's full URL. targets and
 * platforms are parallel arrays, so entry i of one pairs with entry i of the other.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.dorvira.activity.MainActivity;
import com.dorvira.utils.RunTime;
import com.melnelix.gklz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the share dialog shares the gallery to each platform and shows ad slot 3. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void eachPlatformSharesTheGallery() throws Exception {
        MainActivity main = Backend.home();
        // The share intent carries the gallery's full URL, so the gallery must be loaded before
        // the dialog opens.
        Backend.await(() -> main.getGallery() != null);
        main.findViewById(R.id.btnMainShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        Backend.await(() -> HomeTest.shows(share.findViewById(R.id.imgShareAd3), RunTime.Get("imgbase") + "ad3.png"));

        int[] targets = {R.id.layShareQQ, R.id.layShareQzone, R.id.layShareWechat, R.id.layShareCircle};
        String[] platforms = {"QQ", "QZone", "Wechat", "WechatMoments"};
        for (int i = 0; i < targets.length; i++) {
            share.findViewById(targets[i]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass of the loop
            // reads only the intent started by its own tap.
            Intent sent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(platforms[i], sent.getStringExtra("platform"));
            assertEquals("不忘初心，方得始终", sent.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(main.getGallery().getFullUrl(), sent.getStringExtra("imageUrl"));
        }
    }
}
