/*
 * Stand-in for the older ShowcaseView API (com.github.espiandev.showcaseview, not served; the served
 * 5.x library has another package and API): an overlay on the activity window that dims the screen
 * except a circle around a view or a point, shows a title, a text and a button (which hides it),
 * and can move a dot over the screen to show a swipe.
 */
package com.github.espiandev.showcaseview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShowcaseView extends FrameLayout {

    /**
     * Nothing here calls these methods and there is no way to register a listener, while the
     * library reports show and hide to one set on the showcase.
     */
    public interface OnShowcaseEventListener {
        void onShowcaseViewHide(ShowcaseView showcaseView);

        void onShowcaseViewShow(ShowcaseView showcaseView);
    }

    public static class ConfigOptions {
        public boolean hideOnClickOutside;
        public boolean noButton;
        /**
         * shotType is read nowhere here; in the library a one-shot type records that the showcase
         * was seen and does not show it again.
         */
        public int shotType;
    }

    private static final int DIM_COLOR = 0xB0000000;
    private static final long GESTURE_MS = 1000;

    private final ConfigOptions mOptions;
    private final float mDensity;
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Button mButton;
    private View mTarget;
    private float mPointX = -1;
    private float mPointY = -1;
    private float mRadius;

    private ShowcaseView(Activity activity, String title, String text, ConfigOptions options) {
        super(activity);
        mOptions = options != null ? options : new ConfigOptions();
        mDensity = getResources().getDisplayMetrics().density;
        mRadius = 48 * mDensity;
        setWillNotDraw(false);
        mDimPaint.setColor(DIM_COLOR);
        mDimPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * mDensity);

        int margin = (int) (16 * mDensity);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(22);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            texts.addView(titleView);
        }
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(activity);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            texts.addView(textView);
        }
        LayoutParams textsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP);
        textsParams.setMargins(margin, (int) (128 * mDensity), margin, margin);
        addView(texts, textsParams);

        mButton = new Button(activity);
        mButton.setText(android.R.string.ok);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        buttonParams.setMargins(margin, margin, margin, margin);
        addView(mButton, buttonParams);
        if (mOptions.noButton) {
            mButton.setVisibility(GONE);
        }
    }

    /** Showcases the view with this id in the activity, or no point when it has none. */
    public static ShowcaseView insertShowcaseView(int viewId, Activity activity, String title, String text,
            ConfigOptions options) {
        ShowcaseView showcase = new ShowcaseView(activity, title, text, options);
        showcase.mTarget = activity.findViewById(viewId);
        showcase.insert(activity);
        return showcase;
    }

    /** Showcases the given view; null when there is no view. */
    public static ShowcaseView insertShowcaseView(View view, Activity activity, String title, String text,
            ConfigOptions options) {
        if (view == null) {
            return null;
        }
        ShowcaseView showcase = new ShowcaseView(activity, title, text, options);
        showcase.mTarget = view;
        showcase.insert(activity);
        return showcase;
    }

    /** Showcases a point, in window pixels. */
    public static ShowcaseView insertShowcaseView(Activity activity, String title, String text, float x, float y,
            ConfigOptions options) {
        ShowcaseView showcase = new ShowcaseView(activity, title, text, options);
        showcase.mPointX = x;
        showcase.mPointY = y;
        showcase.insert(activity);
        return showcase;
    }

    private void insert(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void updatePoint() {
        if (mTarget != null && mTarget.getWidth() > 0) {
            int[] target = new int[2];
            int[] self = new int[2];
            mTarget.getLocationInWindow(target);
            getLocationInWindow(self);
            mPointX = target[0] - self[0] + mTarget.getWidth() / 2f;
            mPointY = target[1] - self[1] + mTarget.getHeight() / 2f;
            mRadius = Math.max(48 * mDensity, Math.max(mTarget.getWidth(), mTarget.getHeight()) * 0.75f);
        }
    }

    private boolean hasPoint() {
        return mPointX >= 0 && mPointY >= 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updatePoint();
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (hasPoint()) {
            mPath.addCircle(mPointX, mPointY, mRadius, Path.Direction.CW);
        }
        canvas.drawPath(mPath, mDimPaint);
        if (hasPoint()) {
            canvas.drawCircle(mPointX, mPointY, mRadius, mRingPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updatePoint();
        boolean inside = hasPoint()
                && Math.hypot(event.getX() - mPointX, event.getY() - mPointY) <= mRadius;
        if (inside) {
            // the showcased view stays usable through the hole
            return false;
        }
        if (mOptions.hideOnClickOutside && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    public void setButton(int backgroundResId, String text) {
        mButton.setBackgroundResource(backgroundResId);
        mButton.setText(text);
    }

    public void overrideButtonClick(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    /**
     * Removes the overlay at once and tells no listener, unlike the library.
     */
    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /** Moves a dot twice from start to end; the offsets are from the showcased point. */
    public void animateGestureTwice(final float offsetStartX, final float offsetStartY, final float offsetEndX,
            final float offsetEndY) {
        final View hand = new View(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xCCFFFFFF);
        hand.setBackground(dot);
        final int size = (int) (32 * mDensity);
        addView(hand, new LayoutParams(size, size));
        hand.setVisibility(INVISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                updatePoint();
                float x = (hasPoint() ? mPointX : getWidth() / 2f) - size / 2f;
                float y = (hasPoint() ? mPointY : getHeight() / 2f) - size / 2f;
                ObjectAnimator moveX = ObjectAnimator.ofFloat(hand, "translationX", x + offsetStartX, x + offsetEndX);
                ObjectAnimator moveY = ObjectAnimator.ofFloat(hand, "translationY", y + offsetStartY, y + offsetEndY);
                moveX.setRepeatCount(1);
                moveY.setRepeatCount(1);
                moveX.setRepeatMode(ValueAnimator.RESTART);
                moveY.setRepeatMode(ValueAnimator.RESTART);
                AnimatorSet gesture = new AnimatorSet();
                gesture.playTogether(moveX, moveY);
                gesture.setDuration(GESTURE_MS);
                gesture.addListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        removeView(hand);
                    }
                });
                hand.setVisibility(VISIBLE);
                gesture.start();
            }
        });
    }
}
