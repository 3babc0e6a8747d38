/*
 * Lists a tasker's orders as rows in order_list_item, filled from TaskerOrderInfo entries that
 * callers add with put and drop with resetData; neither call notifies the list view. getView
 * reuses an ItemHolder and picks the type icon from LocalResource.workType by the order's work
 * type. It then shows the income, product name, up to three address lines, status, add time and
 * distance. Once setLastStatus has been given a non-empty string, that string replaces every row's
 * own status.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.oblanix.tasker.network.Entity.Income;
import com.oblanix.tasker.network.Entity.StateContent;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Status override shared by all rows; when it is null or empty, each row shows its own step
     * name.
     */
    private String mLastStatus;
    private List<TaskerOrderInfo> mCurrentList = new ArrayList<TaskerOrderInfo>();

    public OrderListAdapter(Context c) {
        mContext = c;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setLastStatus(String status) {
        mLastStatus = status;
    }

    /**
     * Appends at the end, so rows appear in the order put is called.
     */
    public void put(TaskerOrderInfo t) {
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
    
        TaskerOrderInfo t = mCurrentList.get(position);
        int resId = LocalResource.workType.get(t.getWorkType());
        holder.icon.setBackgroundResource(resId);
        Income income = t.getIncome();
        // getIncome must not return null. The income shows as its decimal string: 30.0 becomes
        // "30.0" before getSymbolFromatCn adds the currency and order_earning wraps it.
        double dincome = income.getIncome();
        String str = t.getProductName();
        holder.title.setText(str);
        str = String.valueOf(dincome);
        str = mContext.getString(R.string.order_earning, CurrencySymbolUtils.getSymbolFromatCn(mContext,str));
        holder.earnning.setText(str);
        str = t.getAddressTake1();
        // The two pickup lines hide only on null, so an empty string still gives a visible empty
        // line. The destination hides on both null and empty through TextUtils.isEmpty.
        if (str == null) {
            holder.addr_s1.setVisibility(View.GONE);
        } else {
            holder.addr_s1.setVisibility(View.VISIBLE);
            holder.addr_s1.setText(str);
        }
        str = t.getAddressTake2();
        if (str == null) {
            holder.addr_s.setVisibility(View.GONE);
        } else {
            holder.addr_s.setVisibility(View.VISIBLE);
            holder.addr_s.setText(str);
        }
        str = t.getAddressDest();
        if (TextUtils.isEmpty(str)) {
            holder.addr_e.setVisibility(View.GONE);
        } else {
            holder.addr_e.setVisibility(View.VISIBLE);
            holder.addr_e.setText(str);
        }

        StateContent stateContent = t.getStateContent();
        // With mLastStatus null or "", each row reads its StateContent step name; otherwise every
        // row shows the same override text.
        if (TextUtils.isEmpty(mLastStatus)) {
            str = stateContent.getStepNameById();
            holder.state.setText(str);
        } else {
            holder.state.setText(mLastStatus);
        }
        str = t.getAddOrderTimes();
        // The add time must be an integer string; Long.parseLong throws NumberFormatException for
        // null, empty or decimal text.
        String time = DateFormatUtils.getDateFullFromat(Long.parseLong(str));
        holder.times.setText(time);
        holder.distance.setText(
                mContext.getResources().getString(R.string.order_distance,
                        t.getDistance()));

        return rView;
    }

    /**
     * Clearing does not refresh the view; follow the new put calls with notifyDataSetChanged.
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
