// Plain stand-in for the Bubbles chat-head library's manager: bubbles and a trash target as overlay windows.
package com.txusballesteros.bubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BubblesManager {

    public interface OnInitializedCallback {
        void onInitialized();
    }

    private final Context context;
    private final WindowManager windowManager;
    private final int trashLayout;
    private final OnInitializedCallback callback;
    private final List<BubbleLayout> bubbles = new ArrayList<>();
    private View trash;

    private BubblesManager(Context context, int trashLayout, OnInitializedCallback callback) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.trashLayout = trashLayout;
        this.callback = callback;
    }

    /** Adds the (hidden) trash window, then calls the initialization callback, posted on the main thread. */
    public void initialize() {
        if (trashLayout != 0 && trash == null) {
            trash = LayoutInflater.from(context).inflate(trashLayout, new FrameLayout(context), false);
            trash.setVisibility(View.GONE);
            WindowManager.LayoutParams params = overlayParams(0, 0);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            windowManager.addView(trash, params);
        }
        // This stub adds the trash window itself and posts the callback at once, while the Bubbles
        // library binds its own service first and calls back only once that service is connected.
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onInitialized);
    }

    /** Shows the bubble as an overlay window whose top-left corner is at x,y. */
    public void addBubble(BubbleLayout bubble, int x, int y) {
        WindowManager.LayoutParams params = overlayParams(x, y);
        params.gravity = Gravity.TOP | Gravity.START;
        bubble.attach(this, params);
        windowManager.addView(bubble, params);
        bubbles.add(bubble);
    }

    public void removeBubble(BubbleLayout bubble) {
        if (bubbles.remove(bubble)) windowManager.removeView(bubble);
    }

    /** Removes every window this manager added. */
    public void recycle() {
        for (BubbleLayout bubble : new ArrayList<>(bubbles)) removeBubble(bubble);
        if (trash != null) windowManager.removeView(trash);
        trash = null;
    }

    void moveBubble(BubbleLayout bubble, WindowManager.LayoutParams params) {
        windowManager.updateViewLayout(bubble, params);
    }

    void showTrash(boolean show) {
        if (trash != null) trash.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Whether the screen point lies on the trash window. */
    boolean isOverTrash(float rawX, float rawY) {
        if (trash == null || trash.getVisibility() != View.VISIBLE) return false;
        int[] at = new int[2];
        trash.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + trash.getWidth(), at[1] + trash.getHeight())
                .contains((int) rawX, (int) rawY);
    }

    @SuppressWarnings("deprecation")
    private static WindowManager.LayoutParams overlayParams(int x, int y) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.x = x;
        params.y = y;
        return params;
    }

    public static final class Builder {
        private final Context context;
        private int trashLayout;
        private OnInitializedCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTrashLayout(int layoutRes) {
            trashLayout = layoutRes;
            return this;
        }

        public Builder setInitializationCallback(OnInitializedCallback callback) {
            this.callback = callback;
            return this;
        }

        public BubblesManager build() {
            return new BubblesManager(context, trashLayout, callback);
        }
    }
}
