/*
 * Draggable floating icon added as an attached window over an activity. When released, it snaps to
 * a screen edge. After three seconds without a touch it fades to half opacity, with half the icon
 * scrolled out of view. The constructor measures the screen, picks a start point and adds the
 * window. onTouch drives dragging, snapping and the hide timer through the shared layoutParams,
 * windowManager and handler. Taps are forwarded to the caller's listener while the view is
 * expanded.
 */
package com.lanrenia.sdk.market.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrenia.sdk.market.util.AppUtils;
import com.lanrenia.sdk.market.util.MarketUtils;

@SuppressLint("ViewConstructor")
public class FloatView extends FrameLayout implements View.OnTouchListener {
    /**
     * Milliseconds before hideRunnable collapses the icon, counted from creation and again from
     * each release.
     */
    private final int hideDelay = 3000;
    private final View.OnClickListener clickListener;
    private final boolean horizontal;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Handler handler;

    private Point initialPosition;
    /**
     * True when the last snap went to the right edge (horizontal) or the bottom edge (otherwise);
     * it decides which way the icon is scrolled out when collapsed.
     */
    private boolean atFarEdge = false;
    /**
     * Starts true because the view is created expanded; setExpanded returns early when the state
     * would not change.
     */
    private boolean expanded = true;
    private ImageView icon;

    private int screenWidth;
    private int screenHeight;
    private float touchOffsetX;
    private float touchOffsetY;
    private float downRawX;
    private float downRawY;

    /**
     * Posted after creation and after each release, and removed on every ACTION_DOWN, so the icon
     * collapses three seconds after the last release unless touched again.
     */
    private final Runnable hideRunnable = () -> setExpanded(false);

    @SuppressLint("ClickableViewAccessibility")
    public FloatView(Activity activity, OnClickListener l) {
        super(activity);
        clickListener = l;
        handler = new Handler();
        // When true, the icon snaps to the left or right edge and hides sideways; otherwise it
        // snaps to the top or bottom edge and hides vertically.
        horizontal = MarketUtils.isPortrait(activity);
        initWindow(activity);
    }

    @SuppressLint("InflateParams")
    private View createContentView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(AppUtils.getLayoutRes("mix_view_float"), null);
        // icon is assigned here, and setExpanded and setFloatIcon both use it, so this must run
        // before either.
        icon = view.findViewById(AppUtils.getIdRes("mix_float_ic_iv"));

        view.setOnClickListener(v -> {
            if (expanded) {
                clickListener.onClick(v);
            }
        });
        view.setOnTouchListener(this);
        return view;
    }

    /**
     * Collapsing scrolls the icon content by half its size so half is clipped: a 100px-wide icon
     * snapped right (atFarEdge) scrolls to x -50, shifting the image right toward the edge, while
     * one snapped left scrolls to 50. Expanding resets only the axis used for hiding.
     */
    private void setExpanded(boolean expanded) { // 设置悬浮框是否展开
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;

        if (expanded) {
            setAlpha(1f); // 不透明
            if (this.horizontal) {
                icon.scrollTo(0, icon.getScrollY()); // scrollTo() 设置视图的滚动位置
            } else {
                icon.scrollTo(icon.getScrollX(), 0);
            }
        } else {
            setAlpha(0.5f);
            if (this.horizontal) {
                if (atFarEdge) {
                    icon.scrollTo(-(int) (icon.getWidth() / 2f), icon.getScrollY());
                } else {
                    icon.scrollTo((int) (icon.getWidth() / 2f), icon.getScrollY());
                }
            } else {
                if (atFarEdge) {
                    icon.scrollTo(icon.getScrollX(), -(int) (icon.getHeight() / 2f));
                } else {
                    icon.scrollTo(icon.getScrollX(), (int) (icon.getHeight() / 2f));
                }
            }
        }
    }

    private void initWindow(Activity activity) { // 初始化悬浮窗相关参数
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        measureScreen(); // 获取屏幕宽高并计算初始位置
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG; // 附属于Activity的子窗口类型，需要token
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken(); // 获取当前界面的windowToken，并设置为悬浮窗的token
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不会获得焦点但仍可接收触摸事件
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = initialPosition.x;
        layoutParams.y = initialPosition.y;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        addView(createContentView(activity));
        try {
            // A failed attach is swallowed, leaving the view off screen while the hide timer is
            // still posted.
            windowManager.addView(this, layoutParams);
        } catch (Exception ignored) {
        }
        handler.postDelayed(hideRunnable, hideDelay);

    }

    /**
     * Example start points on a 1080x1920 screen: horizontal mode starts at (0, 384), a fifth of
     * the way down the left edge; otherwise (810, 0), with 1080/4 done in integer division before
     * multiplying by 3.
     */
    private void measureScreen() { // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (horizontal) {
            initialPosition = new Point(0, dm.heightPixels / 5);
        } else {
            initialPosition = new Point(dm.widthPixels / 4 * 3, 0);
        }
    }

    /**
     * Clears every pending callback, including the hide timer, then nulls handler and
     * windowManager, so the view is not usable afterwards; exceptions, for example on a second
     * call, are swallowed.
     */
    public void remove() {
        try {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            windowManager.removeView(this);
            windowManager = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * hide and show change only visibility; the window stays attached.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the hide timer so the icon stays expanded while held.
                handler.removeCallbacksAndMessages(null); //取消倒计时
                setExpanded(true);
                // The grab point inside the view is kept so it stays under the finger while
                // dragging.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = x;
                downRawY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within 3px of the down point count as jitter: after a down at raw x 500, x
                // 503 does not move the window, but 504 does.
                if (Math.abs(x - downRawX) > 3.0f || Math.abs(y - downRawY) > 3.0f) {
                    // The window's top-left is the raw finger point minus the grab offset, e.g.
                    // finger at (600, 900) holding the view at (40, 20) places it at (560, 880).
                    layoutParams.x = (int) (x - touchOffsetX);
                    layoutParams.y = (int) (y - touchOffsetY);
                    windowManager.updateViewLayout(this, layoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps by comparing the release point with the screen midpoint: on a 1080-wide
                // screen a release at x 600 goes to the right edge with atFarEdge true, and one at
                // 500 goes to x 0.
                if (horizontal) {
                    if (x > screenWidth / 2) {
                        atFarEdge = true;
                        layoutParams.x = screenWidth;
                    } else {
                        atFarEdge = false;
                        layoutParams.x = 0;
                    }
                } else {
                    if (y > screenHeight / 2) {
                        atFarEdge = true;
                        layoutParams.y = screenHeight;
                    } else {
                        atFarEdge = false;
                        layoutParams.y = 0;
                    }
                }
                windowManager.updateViewLayout(this, layoutParams);
                // Restarts the hide countdown after every release, whether it was a tap or a drag.
                handler.postDelayed(hideRunnable, hideDelay);
                // A drag ends as a cancel, so the view does not take its release for a tap.
                if (Math.abs(x - downRawX) > 3.0f || Math.abs(y - downRawY) > 3.0f) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        // Returning false lets the view still handle the event, so a tap reaches its click
        // listener.
        return false;
    }

    /**
     * icon is set in createContentView during construction, so this can be called any time after
     * the constructor.
     */
    public void setFloatIcon(String url) {
        MarketUtils.loadImage(url, icon);
    }
}
