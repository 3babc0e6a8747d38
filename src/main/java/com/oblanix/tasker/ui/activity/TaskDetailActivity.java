/*
 * Displays one task passed in the launching Intent under "item" and fills four text views from it.
 * Any field that is null or empty hides its whole containing row.
 */
package com.oblanix.tasker.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.TaskCenter;
import com.oblanix.tasker.ui.base.BaseSubActivity;

public class TaskDetailActivity extends BaseSubActivity {
	TextView tv_width;
	TaskCenter taskCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		// Requires the "item" extra to be a TaskCenter, as TaskCenterActivity.onItemClick
		// supplies.
		taskCenter = (TaskCenter) getIntent().getSerializableExtra("item");
		init();
	}

	private void init() {
		setText((TextView) findViewById(R.id.tv_task_time), taskCenter.getTimeStr());
		setText((TextView) findViewById(R.id.tv_task_condition), taskCenter.getExtcond());
		setText((TextView) findViewById(R.id.tv_task_content), taskCenter.getContent());
		setText((TextView) findViewById(R.id.tv_task_note), taskCenter.getRemark());
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike; the parent view is hidden rather than the
	 * TextView so the whole row disappears, not just its value.
	 */
	private void setText(TextView textView, String text) {
		if (TextUtils.isEmpty(text)) {
			((View) textView.getParent()).setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
	}
}
