package com.parse.gochat.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.parse.gochat.listeners.AnimationEndListener;

/**
 * Simple class that stores some YoYo animation calls as static methods.
 */
public class AnimationHelper
{

    /**
     * Hide the given view using the specified animation.
     *
     * @param yoyoAnimation
     * @param duration
     * @param target
     */
    public static void hideViewWithYoYo(Techniques yoyoAnimation, long duration, View target)
    {
        // A null target does nothing.
        if (target != null) hideViewWithYoYo(yoyoAnimation, duration, target, null);
    }

    /**
     * Hide the given view using the specified animation.
     *
     * @param yoyoAnimation
     * @param duration
     * @param target
     */
    public static void hideViewWithYoYo(Techniques yoyoAnimation, long duration, final View target,
            final AnimationEndListener listener)
    {
        // A null target does nothing. The view is set to GONE only once the animation ends.
        if (target != null)
        {
            YoYo.with(yoyoAnimation)
                    .duration(duration)
                    .interpolate(new AccelerateDecelerateInterpolator())
                    .withListener(new Animator.AnimatorListener()
                    {
                        // A cancelled hide leaves the view's visibility unchanged.
                        @Override
                        public void onAnimationCancel(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // The listener runs before the view is hidden, so it still sees the
                            // view as visible.
                            if (listener != null)
                            {
                                listener.animationEnded();
                            }
                            target.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationStart(Animator animation)
                        {

                        }
                    })
                    .playOn(target);
        }
    }

    /**
     * Show the given view using the specified animation.
     *
     * @param yoyoAnimation
     * @param duration
     * @param target
     */
    public static void showViewWithYoYo(Techniques yoyoAnimation, long duration, View target)
    {
        if (target != null) showViewWithYoYo(yoyoAnimation, duration, target, null);
    }

    /**
     * Show the given view using the specified animation
     *
     * @param yoyoAnimation
     * @param duration
     * @param target
     */
    public static void showViewWithYoYo(Techniques yoyoAnimation, long duration, final View target,
            final AnimationEndListener listener)
    {
        // A null target does nothing.
        if (target != null)
        {
            YoYo.with(yoyoAnimation)
                    .duration(duration)
                    .interpolate(new AccelerateDecelerateInterpolator())
                    .withListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationCancel(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // The listener runs before the final VISIBLE call.
                            if (listener != null)
                            {
                                listener.animationEnded();
                            }
                            target.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                            // A GONE target has to be made visible at the start, or the entrance
                            // animation would not be seen.
                            target.setVisibility(View.VISIBLE);
                        }

                    })
                    .playOn(target);
        }
    }
}
