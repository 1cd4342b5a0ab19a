package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvolor.activities.global_activities.LoginActivity;
import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.registration.ReceiveOTPCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void cardsOpenLoginAndRegistration() {
        // The start screen asks for this permission, so it is granted before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        activity.findViewById(R.id.cardLogin).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // registration start.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        activity.findViewById(R.id.card_register).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceiveOTPCodeActivity.class.getName(), register.getComponent().getClassName());
    }
}
