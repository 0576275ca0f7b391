/*
 * Drives the intro screen in Robolectric. It builds IntroduceActivity from a plain intent and
 * checks that the first intro image is visible. A tap on the whole layout hides that image and
 * shows the second one. A tap on the bottom area must then start MainActivity and leave the intro
 * finishing.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dorvira.activity.IntroduceActivity;
import com.dorvira.activity.MainActivity;
import com.melnelix.gklz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: the intro pages. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void introShowsTwoImagesThenOpensHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroduceActivity.class);
        // setup() runs create, start and resume, so the views exist and their click listeners are
        // attached before the lookups below.
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.imgIntro1).getVisibility());
        intro.findViewById(R.id.layMainAll).performClick();
        assertEquals(View.GONE, intro.findViewById(R.id.imgIntro1).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.imgIntro2).getVisibility());
        // The bottom area is tapped only after the first tap has already swapped the images, which
        // is the order a user would follow.
        intro.findViewById(R.id.layMainBottom).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
