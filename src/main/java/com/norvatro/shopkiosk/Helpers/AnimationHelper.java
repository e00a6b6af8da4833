/*
 * Starts entrance and attention animations on views. The fade, fadefast and zoom overloads without
 * a delay pass 0 to their delayed forms, and those build or load an Animation and hand it to
 * start, which applies the delay and the visibility change. pulse starts its animation itself and
 * leaves visibility as it is.
 */
package com.norvatro.shopkiosk.Helpers;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.norvatro.shopkiosk.R;

/**
 * Entrance animations for the kiosk's views. Each one shows the view, so a view laid out hidden
 * appears when it is animated in; the start delay is in milliseconds.
 */
public class AnimationHelper {

    public static void fade(Context context, View view) {
        fade(context, view, 0);
    }

    public static void fade(Context context, View view, int startDelay) {
        // The fadein resource sets this animation's duration and alpha range, so changing them
        // means editing the resource, not this method.
        start(view, AnimationUtils.loadAnimation(context, R.anim.fadein), startDelay);
    }

    public static void fadefast(Context context, View view) {
        fadefast(context, view, 0);
    }

    public static void fadefast(Context context, View view, int startDelay) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(250);
        start(view, animation, startDelay);
    }

    public static void zoom(Context context, View view) {
        zoom(context, view, 0);
    }

    public static void zoom(Context context, View view, int startDelay) {
        // Both pivots sit at 0.5 of the view's own size, so the view grows from 80% to full size
        // about its centre.
        Animation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        start(view, animation, startDelay);
    }

    /**
     * Repeats until the view's animation is cleared.
     */
    public static void pulse(Context context, View view) {
        Animation animation = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(600);
        // With REVERSE and an INFINITE count, the view scales up to 105% and back down again, 600
        // ms each way.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    private static void start(View view, Animation animation, int startDelay) {
        animation.setStartOffset(startDelay);
        // Fill-before applies the first frame (alpha 0 or 80% scale) during the start offset, so a
        // delayed view does not show at full size first.
        animation.setFillBefore(true);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
