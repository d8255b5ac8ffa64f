/*
 * Tracks one touch sequence at a time. ACTION_DOWN finds the row under the finger and its front
 * view. A mostly horizontal ACTION_MOVE beyond the touch slop makes the list take over the
 * gesture. onTouchEvent then moves the front view with the finger, and on release snaps it open or
 * shut. The fields frontView, downX, downY, startTranslation and swiping carry this state from one
 * event to the next, and every ACTION_DOWN resets them.
 */
package com.zentenia.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.zentenia.R;

/**
 * A list whose rows hold a front view over a back view (attributes swipeFrontView and
 * swipeBackView, by default R.id.front and R.id.back). A horizontal drag slides a row's front view
 * aside to show its back view; a tap on the front view calls onClickFrontView(position).
 */
public class SwipeListView extends ListView {

	private static final String NS = "http://schemas.android.com/apk/res-auto";

	private final int frontViewId;
	private final int touchSlop;
	private BaseSwipeListViewListener listener;
	private View frontView;
	private float downX, downY, startTranslation;
	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frontViewId = attrs.getAttributeResourceValue(NS, "swipeFrontView", R.id.front);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			downX = ev.getX();
			downY = ev.getY();
			frontView = null;
			final int position = pointToPosition((int) downX, (int) downY);
			// pointToPosition gives an adapter position; subtracting the first visible position
			// turns it into the index among laid-out children.
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			if (row != null)
				frontView = row.findViewById(frontViewId);
			if (frontView != null) {
				// Starting from the current offset lets a row that is already open be dragged from
				// where it sits.
				startTranslation = frontView.getTranslationX();
				// The listener is bound again on each touch and captures this touch's position, so
				// a tap reports the row touched now even if the view was recycled.
				frontView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onClickFrontView(position);
					}
				});
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// The drag must pass the touch slop and be wider than it is tall, so vertical
			// scrolling stays with the list.
			if (frontView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// Returning true sends the rest of the gesture to onTouchEvent. Asking the parent
				// not to intercept keeps an outer scroller from taking the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping)
			return super.onTouchEvent(ev);
		float translation = startTranslation + ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			frontView.setTranslationX(translation);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past a third of the row it opens aside, otherwise it goes back over the back view.
			int width = frontView.getWidth();
			// For example, with width 480 the threshold is 160 (integer division). A release at
			// -240 gives signum -1 times 480, so the row ends at -480, fully open to the left. A
			// release at -100 returns it to 0.
			frontView.setTranslationX(Math.abs(translation) > width / 3 ? Math.signum(translation) * width : 0);
			swiping = false;
			break;
		}
		// While swiping, every event is consumed, so the list neither scrolls nor clicks at the
		// same time.
		return true;
	}
}
