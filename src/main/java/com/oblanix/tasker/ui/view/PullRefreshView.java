package com.oblanix.tasker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblanix.tasker.R;

/**
 * Vertical container for a list page: pull the list down at its top to refresh, pull it up at
 * its end to load the next page, and tap the error text to load again. The header and footer
 * bars are shown only while pulled or while their refresh runs; the subclass calls
 * onHeaderRefreshComplete / onFooterRefreshComplete when its request returns.
 */
public class PullRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullRefreshView view);
	}

	public interface ErroReLoadListener {
		void onErroReLoadListener();
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private static final int STATE_HIDDEN = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private ErroReLoadListener mErroReLoadListener;

	private boolean mHeaderEnabled = true;
	private boolean mFooterEnabled = false;
	private int mHeaderState = STATE_HIDDEN;
	private int mFooterState = STATE_HIDDEN;

	private Bar mHeaderBar;
	private Bar mFooterBar;
	private TextView mErroView;
	private AbsListView mListView;

	private int mPullMode = PULL_NONE;
	/** A load of this list was under way when its requests were dropped: it loads again when shown. */
	private boolean mReloadWhenShown;
	private float mDownY;
	private int mTouchSlop;
	private int mBarHeight;

	public PullRefreshView(Context context) {
		super(context);
		init();
	}

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mBarHeight = (int) (50 * getResources().getDisplayMetrics().density);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	public void setErroReLoadListener(ErroReLoadListener listener) {
		mErroReLoadListener = listener;
	}

	/** Allows or stops the pull-down refresh. */
	public void setHeaderVisible(boolean visible) {
		mHeaderEnabled = visible;
		if (!visible && mHeaderState != STATE_REFRESHING) {
			setBarState(true, STATE_HIDDEN, 0);
		}
	}

	/** Allows the pull-up "load more" while there is a next page. */
	public void setFooterVisible(boolean visible) {
		mFooterEnabled = visible;
		if (!visible && mFooterState != STATE_REFRESHING) {
			setBarState(false, STATE_HIDDEN, 0);
		}
	}

	/** True while the header bar shows its refresh, that is until onHeaderRefreshComplete. */
	public boolean getHeaderViewIsVisble() {
		return mHeaderState == STATE_REFRESHING;
	}

	/** True while the footer bar shows its load-more, that is until onFooterRefreshComplete. */
	public boolean getFooterViewIsVisble() {
		return mFooterState == STATE_REFRESHING;
	}

	public void onHeaderRefreshComplete() {
		setBarState(true, STATE_HIDDEN, 0);
	}

	public void onFooterRefreshComplete() {
		setBarState(false, STATE_HIDDEN, 0);
	}

	/**
	 * The requests of this list may have been dropped (a page with the same request tag left the
	 * window, and its requests were cancelled): a load under way, a pull's refresh or the first
	 * load's spinner, will not answer. The list stops refreshing and loads again when next shown.
	 */
	public void onRequestsDropped() {
		View progress = findViewById(R.id.Progress);
		if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING
				|| (progress != null && progress.getVisibility() == View.VISIBLE)) {
			mReloadWhenShown = true;
			setBarState(true, STATE_HIDDEN, 0);
			setBarState(false, STATE_HIDDEN, 0);
		}
	}

	/** The list's tab is shown: a load that was dropped starts again from page 1, as a pull down does. */
	public void onShown() {
		if (mReloadWhenShown && mHeaderListener != null) {
			mReloadWhenShown = false;
			setBarState(true, STATE_REFRESHING, mBarHeight);
			mHeaderListener.onHeaderRefresh(this);
		}
	}

	/**
	 * Shows the error text in place of the list, or the list again. A tap on the error text
	 * hides it and calls the ErroReLoadListener.
	 */
	public void setLoadErro(boolean erro) {
		AbsListView list = getListView();
		if (erro) {
			if (mErroView == null) {
				mErroView = new TextView(getContext());
				mErroView.setText(R.string.pull_refresh_load_error);
				mErroView.setTextColor(0xFF666666);
				mErroView.setGravity(Gravity.CENTER);
				mErroView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mErroView.setVisibility(View.GONE);
						if (mErroReLoadListener != null) {
							mErroReLoadListener.onErroReLoadListener();
						}
					}
				});
				// The error text takes the list's place in the list's own parent.
				ViewGroup parent = list != null ? (ViewGroup) list.getParent() : this;
				if (list != null) {
					parent.addView(mErroView, parent.indexOfChild(list) + 1, list.getLayoutParams());
				} else {
					parent.addView(mErroView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
				}
			}
			mErroView.setVisibility(View.VISIBLE);
			if (list != null) {
				list.setVisibility(View.GONE);
			}
		} else {
			if (mErroView != null) {
				mErroView.setVisibility(View.GONE);
			}
			if (list != null) {
				list.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullMode = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			mPullMode = pullModeFor(ev.getY() - mDownY);
			return mPullMode != PULL_NONE;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Taken so that the moves reach this view when no child wants them (an empty page).
			mDownY = ev.getY();
			mPullMode = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mPullMode == PULL_NONE) {
				mPullMode = pullModeFor(dy);
			}
			if (mPullMode != PULL_NONE) {
				// Half of the finger's way, as a resistance.
				int distance = (int) Math.abs(dy) / 2;
				setBarState(mPullMode == PULL_DOWN,
						distance >= mBarHeight ? STATE_RELEASE : STATE_PULLING, distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullMode != PULL_NONE) {
				boolean header = mPullMode == PULL_DOWN;
				mPullMode = PULL_NONE;
				int state = header ? mHeaderState : mFooterState;
				if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setBarState(header, STATE_REFRESHING, mBarHeight);
					if (header) {
						mHeaderListener.onHeaderRefresh(this);
					} else {
						mFooterListener.onFooterRefresh(this);
					}
				} else {
					setBarState(header, STATE_HIDDEN, 0);
				}
			}
			return true;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A downward move at the top of the list pulls the header, an upward move at its end pulls
	 * the footer; nothing is pulled while a refresh runs or the direction is off.
	 */
	private int pullModeFor(float dy) {
		if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING) {
			return PULL_NONE;
		}
		if (dy > mTouchSlop && mHeaderEnabled && mHeaderListener != null && isListAtTop()) {
			return PULL_DOWN;
		}
		if (dy < -mTouchSlop && mFooterEnabled && mFooterListener != null && isListAtEnd()) {
			return PULL_UP;
		}
		return PULL_NONE;
	}

	private boolean isListAtTop() {
		AbsListView list = getListView();
		if (list == null || list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean isListAtEnd() {
		AbsListView list = getListView();
		if (list == null || list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	/** The first list in this view's tree: the one that is pulled. */
	private AbsListView getListView() {
		if (mListView == null) {
			mListView = findList(this);
		}
		return mListView;
	}

	private static AbsListView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
			if (child instanceof ViewGroup) {
				AbsListView found = findList((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void setBarState(boolean header, int state, int height) {
		if (header) {
			mHeaderState = state;
		} else {
			mFooterState = state;
		}
		Bar bar = header ? mHeaderBar : mFooterBar;
		if (bar == null) {
			if (state == STATE_HIDDEN) {
				return;
			}
			bar = new Bar(getContext());
			if (header) {
				mHeaderBar = bar;
				addView(bar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
			} else {
				mFooterBar = bar;
				addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
			}
		}
		bar.show(header, state, height);
	}

	/** The header or footer bar: a spinner while refreshing and a line of text. */
	private static class Bar extends LinearLayout {
		private final ProgressBar mProgress;
		private final TextView mText;

		Bar(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			addView(mProgress);
			mText = new TextView(context);
			mText.setTextColor(0xFF666666);
			mText.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
			addView(mText);
		}

		void show(boolean header, int state, int height) {
			if (state == STATE_HIDDEN) {
				setVisibility(View.GONE);
				return;
			}
			int text;
			if (state == STATE_REFRESHING) {
				text = header ? R.string.pull_refresh_refreshing : R.string.pull_refresh_loading_more;
			} else if (state == STATE_RELEASE) {
				text = header ? R.string.pull_refresh_release : R.string.pull_refresh_release_more;
			} else {
				text = header ? R.string.pull_refresh_pull_down : R.string.pull_refresh_pull_up;
			}
			mText.setText(text);
			mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = height;
			setLayoutParams(lp);
			setVisibility(View.VISIBLE);
		}
	}
}
