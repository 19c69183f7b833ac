/*
 * Draws one stroked arc inside a square fitted to the view: either a share of a full turn from
 * progress and max progress or, when indeterminate, an arc whose start and sweep an endlessly
 * repeating ValueAnimator rewrites each frame before it calls invalidate. The constructor reads
 * the styled attributes once. Attaching to a window starts the animation when autostart is set,
 * and detaching cancels it, so the animator does not outlive the view. mBounds is filled only in
 * onSizeChanged.
 */
package anews.com.utils.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import anews.com.R;

/**
 * A round progress: an arc of cpv_progress / cpv_maxProgress, or, when indeterminate, an arc that
 * turns and grows and shrinks while animating. Attributes: the cpv_* of R.styleable.CircularProgressView.
 */
public class CircularProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mThickness;
    private float mProgress;
    private float mMaxProgress;
    private boolean mIndeterminate;
    private boolean mAutostart;
    private int mAnimDuration;
    private float mStartAngle;
    /**
     * Offset from mStartAngle and arc length, both in degrees, written only by the animator.
     */
    private float mIndeterminateStart;
    private float mIndeterminateSweep;
    private ValueAnimator mAnimator;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView, defStyleAttr, 0);
        try {
            mProgress = a.getFloat(R.styleable.CircularProgressView_cpv_progress, 0f);
            mMaxProgress = a.getFloat(R.styleable.CircularProgressView_cpv_maxProgress, 100f);
            // The default thickness is 4 dp, turned into pixels by the display density.
            mThickness = a.getDimension(R.styleable.CircularProgressView_cpv_thickness,
                    4 * getResources().getDisplayMetrics().density);
            mIndeterminate = a.getBoolean(R.styleable.CircularProgressView_cpv_indeterminate, true);
            mAutostart = a.getBoolean(R.styleable.CircularProgressView_cpv_animAutostart, true);
            mAnimDuration = a.getInteger(R.styleable.CircularProgressView_cpv_animDuration, 4000);
            mStartAngle = a.getFloat(R.styleable.CircularProgressView_cpv_startAngle, -90f);
            mPaint.setColor(a.getColor(R.styleable.CircularProgressView_cpv_color,
                    ContextCompat.getColor(context, R.color.cpv_default_color)));
        } finally {
            // A TypedArray must be recycled once read; finally does so even when a lookup throws.
            a.recycle();
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setStrokeWidth(mThickness);
    }

    /**
     * Starts turning the indeterminate arc (again from the start).
     */
    public void startAnimation() {
        // Cancels any running animator first, so repeated calls never leave two of them updating
        // the same fields.
        stopAnimation();
        // A determinate view has nothing to animate; it only redraws with the current progress.
        if (!mIndeterminate) {
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mAnimDuration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Three full turns of the start in each cycle: at fraction 0.5 it is 540 degrees.
                mIndeterminateStart = fraction * 360f * 3;
                // The sweep swings between 30 and 270 degrees twice a cycle: fraction 0.25 gives
                // |sin(π/2)| = 1, so 270; fraction 0.5 gives sin(π) = 0, so 30.
                mIndeterminateSweep = 30f + 240f * (float) Math.abs(Math.sin(fraction * Math.PI * 2));
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutostart) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The largest square inside the padding; the space left over on the longer side is split
        // evenly to centre it.
        int size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // The stroke is centred on the oval's edge, so the oval is inset by half the thickness to
        // keep it inside the square: a 100 px square with an 8 px stroke gives an oval from 4 to
        // 96.
        float inset = mThickness / 2;
        mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndeterminate) {
            canvas.drawArc(mBounds, mStartAngle + mIndeterminateStart, mIndeterminateSweep, false, mPaint);
        } else if (mMaxProgress > 0) {
            // The sweep is the progress share of 360: 25 of 100 gives 90 degrees, starting from
            // mStartAngle, which is -90 (the top) by default.
            canvas.drawArc(mBounds, mStartAngle, 360f * mProgress / mMaxProgress, false, mPaint);
        }
    }
}
