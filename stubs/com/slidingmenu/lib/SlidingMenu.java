/*
 * Stand-in for the SlidingMenu library, which is not available here: a small working left sliding menu.
 * attachToActivity puts the activity's content above the menu. Opening slides the content right by the
 * width less the behind offset (at once, so isMenuShowing changes synchronously); the menu fades in while
 * the content is dragged, and the content casts its shadow on it. A drag that starts at the left margin
 * opens the menu; while it is open, a tap on the content closes it and a drag moves it.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop;
    private final int mMargin;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mShadowWidth;
    private Drawable mShadow;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private boolean mShowing;
    private boolean mTracking;
    private boolean mDragging;
    private float mDownX;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;

    public SlidingMenu(Activity activity) {
        super(activity);
        mBehind = new FrameLayout(activity);
        mAbove = new FrameLayout(activity);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBehind.setVisibility(INVISIBLE);
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        mMargin = (int) (48 * getResources().getDisplayMetrics().density);
    }

    public void setMode(int mode) {
        // Only the LEFT mode is made here.
    }

    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadow = getContext().getDrawable(resId);
    }

    /**
     * The degree is stored unchecked here, where SlidingMenu throws for a fade degree outside 0 to
     * 1; here it scales the fade alpha directly.
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = offset;
        mBehind.setLayoutParams(params);
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    /** Takes the activity's content view and puts it above the menu (only SLIDING_CONTENT is made here). */
    public void attachToActivity(Activity activity, int slideStyle) {
        // Nothing checks for an earlier attach here, where SlidingMenu throws an
        // IllegalStateException if the menu already has a parent.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        mAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        mBehind.removeAllViews();
        mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    public void toggle() {
        settle(!mShowing);
    }

    public void showContent() {
        settle(false);
    }

    private float openX() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void moveTo(float x) {
        mAbove.setTranslationX(x);
        mBehind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    private void settle(boolean open) {
        moveTo(open ? openX() : 0);
        if (open == mShowing) {
            return;
        }
        mShowing = open;
        if (open && mOpenedListener != null) {
            mOpenedListener.onOpened();
        } else if (!open && mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mDragging) {
            moveTo(mShowing ? openX() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDragging = false;
            // Any touch mode other than TOUCHMODE_MARGIN stops a closed menu from opening by drag
            // here, whereas SlidingMenu's TOUCHMODE_FULLSCREEN lets a drag anywhere on the content
            // open it.
            mTracking = mShowing ? mDownX >= mAbove.getTranslationX() : mTouchMode == TOUCHMODE_MARGIN && mDownX <= mMargin;
            return mShowing && mTracking;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTracking && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTracking) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    moveTo(Math.max(0, Math.min(openX(), (mShowing ? openX() : 0) + ev.getX() - mDownX)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag settles on the nearer side; a tap on the open menu's content closes it.
                settle(mDragging && mAbove.getTranslationX() > openX() / 2);
                mTracking = false;
                mDragging = false;
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int x = (int) mAbove.getTranslationX();
        if (x <= 0) {
            return;
        }
        mFadePaint.setColor(Color.argb((int) (255 * mFadeDegree * (1 - x / openX())), 0, 0, 0));
        canvas.drawRect(0, 0, x, getHeight(), mFadePaint);
        if (mShadow != null) {
            mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
            mShadow.draw(canvas);
        }
    }
}
