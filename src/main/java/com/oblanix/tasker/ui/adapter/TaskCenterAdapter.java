/*
 * Lists task-center entries as rows with a header, progress text, progress bar, reward amount and
 * optional condition and reminder lines. update replaces the inherited data and refreshes the
 * list, and getView binds each row from the entry at its position. setAnimFalse keeps the highest
 * first-visible position it has been given.
 */
package com.oblanix.tasker.ui.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.TaskCenter;
import com.oblanix.tasker.ui.view.CurrencySpanTextView;

import java.util.List;

public class TaskCenterAdapter extends BaseListAdapter<TaskCenter> {

	private Context mContext;
	/**
	 * Starts at -1, so the first setAnimFalse call with 0 or more sets it; later calls can only
	 * raise it.
	 */
	int firstVisibleItem = -1;

	public TaskCenterAdapter(Context context) {
		this.mContext = context;
		setLayoutInflater(LayoutInflater.from(mContext));
	}

	public void setAnimFalse(int firstVisibleItem) {
		if (firstVisibleItem > this.firstVisibleItem) {
			this.firstVisibleItem = firstVisibleItem;
		}
	}

	private class ViewHold {
		ProgressBar progress_event;
		TextView tv_progress;
		TextView tv_head;
		CurrencySpanTextView tv_takser_reward;
		TextView tv_condition;
		TextView tv_red_remind ;
	}

	public void update(List<TaskCenter> list) {
		// The list is redrawn right after the data is replaced, so callers need not notify.
		super.update(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = inflater.inflate(R.layout.item_takser_center, null);
			hold.progress_event = (ProgressBar) convertView
					.findViewById(R.id.progress_event);
			hold.tv_progress = (TextView) convertView
					.findViewById(R.id.tv_progress);
			hold.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
			hold.tv_takser_reward = (CurrencySpanTextView) convertView
					.findViewById(R.id.tv_takser_reward);
			hold.tv_condition = (TextView) convertView
					.findViewById(R.id.tv_condition);
			hold.tv_red_remind = (TextView) convertView
					.findViewById(R.id.tv_red_remind);

			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		TaskCenter smg = data.get(position);
		double rate = smg.getEvent_rate();
		double count = smg.getEvent_count();
		// Progress is rate as a share of count, e.g. count 4 and rate 3 give 100 / 4 * 3 = 75.
		// With count 0 the double division gives infinity or NaN, which the int cast turns into
		// Integer.MAX_VALUE or 0.
		int percent = (int) (100 / count * rate);
		hold.tv_progress.setText(smg.getTask_text());
		hold.tv_head.setText(smg.getHeader());
		hold.tv_takser_reward.setPrice(smg.getReward(), mContext.getResources().getColor(R.color.orange_dark),
				(int)mContext.getResources().getDimension(R.dimen.text_size_xxxlarge));
		// Both branches set visibility because rows are recycled.
		if (smg.isCondition()) {
			hold.tv_condition.setVisibility(View.VISIBLE);
			hold.tv_condition.setText(smg.getConditionText());
		} else {
			hold.tv_condition.setVisibility(View.GONE);
		}
		// A non-empty reminder marks the progress bar selected and shows the red line. An empty
		// one clears both, resetting any recycled row.
		if (!TextUtils.isEmpty(smg.getRemind_txt())) {
			hold.progress_event.setSelected(true);
			hold.tv_red_remind.setVisibility(View.VISIBLE);
			hold.tv_red_remind.setText(smg.getRemind_txt());;
		} else {
			hold.progress_event.setSelected(false);
			hold.tv_red_remind.setVisibility(View.GONE);
		}

		hold.progress_event.setProgress(percent);

		return convertView;
	}

	/**
	 * 动态设置属性的监听器
	 * 
	 */
	private class MyAnimatorUpdateListener implements
			ValueAnimator.AnimatorUpdateListener {
		private ProgressBar bar;

		public MyAnimatorUpdateListener(ProgressBar bar) {
			this.bar = bar;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {
			// The animated value must be a Float, as from ValueAnimator.ofFloat, or the cast
			// throws; 42.7 becomes progress 42.
			float curPercent = (Float) valueAnimator.getAnimatedValue();
			bar.setProgress((int) curPercent);
		}
	}

}
