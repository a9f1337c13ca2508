/*
 * An ImageView that plays the button_pressed animation on each click before passing the click on.
 * Each constructor calls setOnClick, which stores the context and installs the internal listener
 * on the superclass. The overridden setOnClickListener only records the caller's listener, so
 * handleClick always runs first and then forwards to that listener if one is set.
 */
package com.parse.gochat.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.parse.gochat.R;

/**
 * A custom ImageView Java View with a click animation
 */

public class ImageButton extends ImageView{

    private Context context;
    private View.OnClickListener clickListener = null;
    private View.OnClickListener internalClickListener = view -> handleClick(view);

    public ImageButton(Context context) {
        super(context);
        setOnClick(context);
    }
    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClick(context);
    }
    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClick(context);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnClick(context);
    }

    final void handleClick(View view) {
        // Uses the context stored by setOnClick. The animation starts before the client listener
        // runs, and with no client listener only the animation plays.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_pressed));
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private void setOnClick(Context context){
        this.context = context;
        // Calling super bypasses the override below, which would otherwise just store the internal
        // listener as the client one.
        super.setOnClickListener(internalClickListener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Passing null drops only the client listener, so clicks still animate.
        clickListener = l;
    }
}
