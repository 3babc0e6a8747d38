package com.oblanix.tasker.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblanix.tasker.R;

/**
 * Bottom menu of the account categories. A tap reports the category code and its title to
 * popSelectCall, then dismisses. The codes are those AccountActivity passes to the detail list:
 * 0 balance, 1 service, 2 advance, 3 withdraw, 4 bonus, 5 subsidy, 6 red envelopes.
 */
public class CountListMenuPop extends PopupWindow implements AdapterView.OnItemClickListener {
	private static final int[] TITLES = { R.string.account_balance, R.string.account_service,
			R.string.account_advance, R.string.account_withdraw, R.string.account_bonus,
			R.string.account_subsidy, R.string.account_red_envelopes };

	Context context;
	String[] titles = new String[TITLES.length];
	PopSelectCall popSelectCall;

	public interface PopSelectCall {
		public void popSelectCallBack(String category, String title);
	}

	public CountListMenuPop(Context context, PopSelectCall popSelectCall) {
		super();
		this.context = context;
		this.popSelectCall = popSelectCall;
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = context.getString(TITLES[i]);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.pop_count_list_menu, null);
		ListView list = (ListView) view.findViewById(R.id.menu_list);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
		// A non-null background lets the PopupWindow close on outside touches and the back key.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.anim_menu_bottombar);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is the category code.
		popSelectCall.popSelectCallBack(String.valueOf(position), titles[position]);
		this.dismiss();
	}

	/**
	 * Adds PopSelect.getVrtualBtnHeight(context) to y before showing.
	 */
	public void MyshowAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, PopSelect.getVrtualBtnHeight(context) + y);
	}
}
