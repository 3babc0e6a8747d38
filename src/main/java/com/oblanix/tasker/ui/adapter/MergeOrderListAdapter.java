/*
 * Lists merged orders as rows in the shared order_list_item layout. Callers fill the list with put
 * and empty it with resetData; neither notifies the list view, so rows refresh only when
 * notifyDataSetChanged is called. getView fills a reused ItemHolder, choosing between income and
 * total amount text by the mState value given at construction. It also turns the add time, kept as
 * a numeric string, into a date.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.city.DateFormatUtils;
import com.oblanix.tasker.config.LocalResource;
import com.oblanix.tasker.network.Entity.MergeOrderListNewItem;

import java.util.ArrayList;
import java.util.List;

public class MergeOrderListAdapter extends BaseAdapter implements Filterable {
    /**
     * State codes passed to the constructor; getView only tells STATE_FINISHED apart from all the
     * others.
     */
    public final static int STATE_WORKING = 1;
    public final static int STATE_FINISHED = 2;
    public final static int STATE_CANCELED = 3;
    public final static int STATE_MISS = 4;

    /**
     * Public and mutable, so changing it changes which amount later rows show.
     */
    public int mState;
    private Context mContext;
    private LayoutInflater mInflater;
    private String mLastStatus;
    private List<MergeOrderListNewItem> mCurrentList = new ArrayList<MergeOrderListNewItem>();

    public MergeOrderListAdapter(Context c, int state) {
        mState = state;
        mContext = c;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setLastStatus(String status) {
        mLastStatus = status;
    }

    /**
     * Appends without notifying the view. A null entry is accepted, and getView skips filling that
     * row.
     */
    public void put(MergeOrderListNewItem t) {
        mCurrentList.add(t);
    }

    @Override
    public int getCount() {
        return mCurrentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCurrentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rView;
        ItemHolder holder = null;
        if (convertView == null) {
            holder = new ItemHolder();
            rView = mInflater.inflate(R.layout.order_list_item, null);
            holder.icon = (TextView) rView.findViewById(R.id.type_icon);
            holder.title = (TextView) rView.findViewById(R.id.order_pro_name);
            holder.earnning = (TextView) rView.findViewById(R.id.order_earning);
            holder.addr_s1 = (TextView) rView.findViewById(R.id.addr_start_1);
            holder.addr_s = (TextView) rView.findViewById(R.id.addr_start);
            holder.addr_e = (TextView) rView.findViewById(R.id.addr_end);
            holder.state = (TextView) rView.findViewById(R.id.order_state);
            holder.times = (TextView) rView.findViewById(R.id.order_times);
            holder.distance = (TextView) rView.findViewById(R.id.addr_distance);
            rView.setTag(holder);
        } else {
            rView = convertView;
            holder = (ItemHolder) rView.getTag();
        }
        MergeOrderListNewItem t = mCurrentList.get(position);
        // Null entries are skipped; the row is returned without being filled.
        if (t != null) {
            // Merged orders always use the icon of work type 4
            int resId = LocalResource.workType.get(4);
            holder.icon.setBackgroundResource(resId);
            String str = "";
            // Finished orders show the numeric income. For example, 25.5 becomes "25.5" and passes
            // through getSymbolFromatCn into the order_earning string. Every other state shows the
            // total_amount string in order_service.
            if (mState == STATE_FINISHED) {
                double dincome = t.getIncome();
                str = String.valueOf(dincome);

                str = mContext.getString(R.string.order_earning, CurrencySymbolUtils.getSymbolFromatCn(mContext, str));
                holder.earnning.setText(str);
            } else {
                str = t.getTotal_amount();
                str = mContext.getString(R.string.order_service, CurrencySymbolUtils.getSymbolFromatCn(mContext, str));
                holder.earnning.setText(str);
            }
            str = t.getTitle();
            holder.title.setText(str);
            // Merged rows use only the middle address line. The first pickup line and the
            // destination line are always hidden, and the send-to address shows only when it is
            // not null.
            holder.addr_s1.setVisibility(View.GONE);
            str = t.getWheretosend_address();
            if (str == null) {
                holder.addr_s.setVisibility(View.GONE);
            } else {
                holder.addr_s.setVisibility(View.VISIBLE);
                holder.addr_s.setText(str);
            }
            holder.addr_e.setVisibility(View.GONE);
            str = t.getState_content();
            holder.state.setText(str);

            str = t.getAddtime();
            // Long.parseLong throws NumberFormatException when addtime is null, empty or not a
            // plain integer such as "1.5E9".
            String time = DateFormatUtils.getDateFullFromat(Long.parseLong(str));
            holder.times.setText(time);
            holder.distance.setText(
                    mContext.getResources().getString(R.string.order_merge_distance,
                            t.getDistance()));
            convertView = rView;
        }
        return rView;
    }

    /**
     * Clears the rows without notifying the view; refill with put, then call notifyDataSetChanged.
     */
    public void resetData() {
        mCurrentList.clear();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    private class ItemHolder {
        TextView icon;
        TextView title;
        TextView earnning;
        TextView addr_s;
        TextView addr_s1;
        TextView addr_e;
        TextView state;
        TextView times;
        TextView distance;
    }
}
