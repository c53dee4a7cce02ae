/*
 * Provides a LinearLayout panel that reads a duration from its styled attributes, defaulting to
 * 300, and loads a fade animation when it is built. Its animation listener hides the panel once an
 * animation ends. SavedState carries the panel's visibility through a Parcel next to the parent's
 * state.
 */
package com.ixlerel.dev6517.app784465;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean animating = false;
	private Animation animation = null;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 of the panel's styleable array is read as the duration.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewAttributes.Styleable.SlidingPanel, 0, 0);
		duration = typedArray.getInt(0, 300);

		typedArray.recycle();

		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// GONE also frees the panel's space in the layout, not just its pixels.
			setVisibility(GONE);
		}
	};

	/**
	 * The parent state is read and written before the visibility int, and that order must stay the
	 * same on both sides.
	 */
	static class SavedState extends BaseSavedState {
		int visibility;

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		private SavedState(Parcel in) {
			super(in);
			this.visibility = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel destination, int flags) {
			super.writeToParcel(destination, flags);
			destination.writeInt(this.visibility);
		}

		/**
		 * Required field that makes Parcelables from a Parcel
		 */
		public static final Parcelable.Creator<SavedState> CREATOR =
				new Creator<SavedState>() {
					public SavedState createFromParcel(Parcel in) {
						return new SavedState(in);
					}

					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
				};
	}
}
