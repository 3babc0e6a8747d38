package com.oblanix.tasker.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.BeanSelect;
import com.oblanix.tasker.ui.adapter.SelectAdapter;

import java.util.List;

/**
 * Bottom pick list: a title over one row per choice. Picking a row reports the list's tag and
 * the choice to the callback, then closes.
 */
public class PopSelect extends PopupWindow implements AdapterView.OnItemClickListener {

	public interface PopSetCallBack {
		void popSetCallBack(int tag, BeanSelect item);
	}

	private final PopSetCallBack mCallBack;
	private final SelectAdapter mAdapter;
	private List<BeanSelect> mData;
	private int mTag;

	public PopSelect(String title, Activity activity, PopSetCallBack callBack) {
		super(activity);
		mCallBack = callBack;
		View view = activity.getLayoutInflater().inflate(R.layout.pop_select, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		ListView list = (ListView) view.findViewById(R.id.lv_select);
		mAdapter = new SelectAdapter(activity);
		mAdapter.setLayoutInflater(activity.getLayoutInflater());
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.anim_menu_bottombar);
	}

	/**
	 * The choices to show next; tag comes back with the picked choice.
	 */
	public void setData(int tag, List<BeanSelect> data) {
		mTag = tag;
		mData = data;
		mAdapter.update(data);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		if (mCallBack != null) {
			mCallBack.popSetCallBack(mTag, mData.get(position));
		}
	}

	/**
	 * Height of the on-screen navigation buttons: the display's full height less the height
	 * apps may use.
	 */
	public static int getVrtualBtnHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics real = new DisplayMetrics();
		display.getRealMetrics(real);
		DisplayMetrics usable = new DisplayMetrics();
		display.getMetrics(usable);
		return Math.max(0, real.heightPixels - usable.heightPixels);
	}
}
