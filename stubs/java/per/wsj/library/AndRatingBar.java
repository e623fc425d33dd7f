/*
 * Stand-in for AndRatingBar (not served): a RatingBar that tells its own listener of changes.
 */
package per.wsj.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class AndRatingBar extends RatingBar {
	public interface OnRatingChangeListener {
		void onRatingChanged(AndRatingBar ratingBar, float rating, boolean fromUser);
	}

	public AndRatingBar(Context context) {
		this(context, null);
	}

	/**
	 * None of AndRatingBar's own attributes, such as star drawables, colours or spacing, are read
	 * here.
	 */
	public AndRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.ratingBarStyle);
	}

	public void setOnRatingChangeListener(OnRatingChangeListener listener) {
		setOnRatingBarChangeListener(listener == null ? null
				: (ratingBar, rating, fromUser) -> listener.onRatingChanged(this, rating, fromUser));
	}
}
