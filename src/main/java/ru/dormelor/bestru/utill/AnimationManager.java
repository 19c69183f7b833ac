package ru.dormelor.bestru.utill;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Turn animations of list cells and pages: half a turn out and back, then the action runs.
 */
public enum AnimationManager {
	INSTANCE;

	private static final long HALF_TURN_DURATION = 150;

	/** The axis the view turns around. */
	public enum AnimationStyle {
		rotationX, rotationY
	}

	/** Turns the view around the axis (out and back) and then runs the action. */
	public void animate(final View view, AnimationStyle style, final Runnable action) {
		final String property = style.name();
		ObjectAnimator out = ObjectAnimator.ofFloat(view, property, 0f, 90f).setDuration(HALF_TURN_DURATION);
		out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				ObjectAnimator back = ObjectAnimator.ofFloat(view, property, -90f, 0f).setDuration(HALF_TURN_DURATION);
				back.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						action.run();
					}
				});
				back.start();
			}
		});
		out.start();
	}

	/** Flips the view around its vertical axis and then runs the action. */
	public void flipit(View view, Runnable action) {
		animate(view, AnimationStyle.rotationY, action);
	}
}
