/*
 * Fades a view in from fully transparent to opaque over 500 ms, after a 250 ms delay.
 */
package com.syvolor.helpers;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimationHelper {

    public static void startAnimation(View view){
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setStartOffset(250);
        view.startAnimation(anim);
    }
}
