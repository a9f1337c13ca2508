// Plain stand-in for the Bubbles chat-head library's bubble: a FrameLayout that can be tapped, dragged, and dropped on the trash.
package com.txusballesteros.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleLayout bubble);
    }

    private OnBubbleClickListener clickListener;
    private OnBubbleRemoveListener removeListener;
    private boolean shouldStickToWall = true;
    private BubblesManager manager;
    private WindowManager.LayoutParams params;
    private float downRawX, downRawY;
    private int startX, startY;
    private boolean dragging;

    public BubbleLayout(Context context) {
        super(context);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        clickListener = listener;
    }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) {
        removeListener = listener;
    }

    /** When true, a dropped bubble moves to the nearer side edge of the screen. */
    public void setShouldStickToWall(boolean shouldStick) {
        shouldStickToWall = shouldStick;
    }

    void attach(BubblesManager manager, WindowManager.LayoutParams params) {
        this.manager = manager;
        this.params = params;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (clickListener != null) clickListener.onBubbleClick(this);
        return true;
    }

    /** Tap: click listener. Drag: moves the window and shows the trash; dropped on the trash: removed. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (manager == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX, dy = event.getRawY() - downRawY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.abs(dx) <= slop && Math.abs(dy) <= slop) break;
                dragging = true;
                manager.showTrash(true);
                params.x = startX + (int) dx;
                params.y = startY + (int) dy;
                manager.moveBubble(this, params);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                } else if (manager.isOverTrash(event.getRawX(), event.getRawY())) {
                    manager.showTrash(false);
                    manager.removeBubble(this);
                    if (removeListener != null) removeListener.onBubbleRemoved(this);
                } else {
                    manager.showTrash(false);
                    if (shouldStickToWall) {
                        int screenWidth = getResources().getDisplayMetrics().widthPixels;
                        // Here the bubble jumps straight to the nearer edge, while the Bubbles
                        // library animates this move.
                        params.x = params.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
                        manager.moveBubble(this, params);
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                manager.showTrash(false);
                dragging = false;
                break;
        }
        return true;
    }
}
