package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: a layout that holds a screen's content above a
 * menu panel, and slides the content aside to show the menu (by toggle() or, as the touch mode allows, by a swipe
 * from the left). Only the members that the app's BaseActivity calls.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View menu;
    private View content;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float downX = -1;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        view.setVisibility(GONE);
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return menu;
    }

    public View getContent() {
        return content;
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    /**
     * The SlidingMenu library's showMenu() slides the content across with an animation; this stub
     * moves it at once.
     */
    public void showMenu() {
        if (menu == null) {
            return;
        }
        menu.setVisibility(VISIBLE);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        menu.setPadding(0, 0, width / 5, 0);
        if (content != null) {
            content.setTranslationX(width * 4 / 5f);
        }
    }

    public void showContent() {
        if (menu != null) {
            menu.setVisibility(GONE);
        }
        if (content != null) {
            content.setTranslationX(0);
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean fromEdge = ev.getX() < getResources().getDisplayMetrics().density * 48;
            boolean allowed = isMenuShowing() || touchModeAbove == TOUCHMODE_FULLSCREEN
                    || (touchModeAbove == TOUCHMODE_MARGIN && fromEdge);
            downX = allowed ? ev.getX() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX >= 0) {
            float dx = ev.getX() - downX;
            float slop = getResources().getDisplayMetrics().density * 24;
            if ((dx > slop && !isMenuShowing()) || (dx < -slop && isMenuShowing())) {
                downX = -1;
                toggle();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
