/*
 * Renders a list of grouped delivery orders that a courier can grab, each group holding two or
 * more legs drawn as a store start point and numbered drop-offs. Callers fill the list with
 * resetData and put, then refresh it. getView binds each row from the group and from
 * OrderMergeDistributeCache, whose contents decide whether the grab button is live. Tapping grab
 * sends a group accept request; on success and on most server errors the group is removed from
 * that cache and the list refreshed, so the row redraws as taken. Tapping the map button sends the
 * group's route points to the map screen.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.commclass.OrderMergeDistributeCache;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.StringUtils;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.CoordinateEntity;
import com.oblanix.tasker.network.Entity.DistributeOrder;
import com.oblanix.tasker.network.Entity.MergeDistributeData;
import com.oblanix.tasker.network.Entity.MergeOrder;
import com.oblanix.tasker.ui.activity.MapMergeOrderActivity;
import com.oblanix.tasker.ui.activity.MergeOrderActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.view.IconfontTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RobMergeListAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Log tag used when the detail screen cannot be opened.
     */
    private String Tag = "RobMergeListAdapter";
    /**
     * Caller-supplied tag handed to ApiRequstAction with every accept request this adapter sends.
     */
    private String mTag;
    private String LastStatue;
    /**
     * Backing list for the rows. put appends without checking for duplicates, so a group put twice
     * shows as two rows.
     */
    private List<MergeDistributeData> mCurrentList;
    /**
     * Progress dialog for the accept request in flight. Both response callbacks dismiss it, and
     * one field serves all rows, so each new click replaces the reference.
     */
    CustomProgress mLoadingDialog;

    public RobMergeListAdapter(Context context, String tag) {
        mCurrentList = new ArrayList<MergeDistributeData>();
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTag = tag;
    }

    public void setLastStatue(String s){
        LastStatue = s;
    }

    /**
     * Does not notify the list; the caller must call notifyDataSetChanged after adding a batch.
     */
    public void put(MergeDistributeData order) {
        mCurrentList.add(order);
    }

    public int getCount() {
        return mCurrentList.size();
    }

    public Object getItem(int position) {
        return mCurrentList.get(position);
    }

    /**
     * The position doubles as the id, so ids shift after resetData or any reordering.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's views. It is attached with setTag on first inflation so recycled rows skip
     * every findViewById.
     */
    private class ItemHolder {
        private TextView type;
        private TextView typeicon;
        private TextView typeiconTime;
        private TextView productname;
        private TextView notice;//备注
        private TextView charge;
        private TextView addrdistance_1;
        private TextView addrdistance_2;
        private TextView addrdistance_3;
        private TextView acceptOrder;// 接单
        private TextView addr_1;
        private TextView addr_2;
        private TextView addr_3;
        private TextView addr_4;
        private IconfontTextView addrtitle_s;
        private IconfontTextView addrtitle_e1;
        private IconfontTextView addrtitle_e2;
        private IconfontTextView addrtitle_e3;
        private IconfontTextView address_node_1;
        private IconfontTextView address_node_2;
        private IconfontTextView address_node_3;
        private IconfontTextView address_node_4;
        private TextView showMap;
        private ImageView dash_line;
        private View bgtip;
    }

    /**
     * Clears without notifying, like put.
     */
    public void resetData() {
        mCurrentList.clear();
    }

    public Filter getFilter() {
        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder;

        // A new row inflates the layout and looks up its views once; a recycled row takes the
        // holder back from its tag.
        if (view == null) {
            holder = new ItemHolder();
            view = mInflater.inflate(R.layout.merge_order_rob_view, null);
            holder.type = (TextView) view.findViewById(R.id.order_type);
            holder.typeicon = (TextView) view.findViewById(R.id.order_type_icon);
            holder.typeiconTime = (TextView) view.findViewById(R.id.order_type_icon_time);
            holder.productname = (TextView) view.findViewById(R.id.order_product_name);
            holder.notice = (TextView) view.findViewById(R.id.order_notice);
            holder.addrdistance_1 = (TextView) view.findViewById(R.id.address_distance_1);
            holder.addrdistance_2 = (TextView) view.findViewById(R.id.address_distance_2);
            holder.addrdistance_3 = (TextView) view.findViewById(R.id.address_distance_3);
            holder.address_node_1 = (IconfontTextView) view.findViewById(R.id.address_node_1);
            holder.address_node_2 = (IconfontTextView) view.findViewById(R.id.address_node_2);
            holder.address_node_3 = (IconfontTextView) view.findViewById(R.id.address_node_3);
            holder.address_node_4 = (IconfontTextView) view.findViewById(R.id.address_node_4);
            holder.addrtitle_s= (IconfontTextView) view.findViewById(R.id.address_title_1);
            holder.addrtitle_e1= (IconfontTextView) view.findViewById(R.id.address_title_2);
            holder.addrtitle_e2= (IconfontTextView) view.findViewById(R.id.address_title_3);
            holder.addrtitle_e3= (IconfontTextView) view.findViewById(R.id.address_title_4);
            holder.addr_1 = (TextView) view.findViewById(R.id.address_1);
            holder.addr_2 = (TextView) view.findViewById(R.id.address_2);
            holder.addr_3 = (TextView) view.findViewById(R.id.address_3);
            holder.addr_4 = (TextView) view.findViewById(R.id.address_4);
            holder.charge = (TextView) view.findViewById(R.id.order_charge);
            holder.dash_line = (ImageView) view.findViewById(R.id.dash_line);
            holder.acceptOrder = (TextView) view.findViewById(R.id.accept_order);
            holder.showMap = (TextView) view.findViewById(R.id.click2map);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        // Legs [0] and [1] are read below without a length check, so every group needs at least
        // two legs or binding throws ArrayIndexOutOfBoundsException; at most three legs are drawn.
        MergeDistributeData mergeArrayOrder = mCurrentList.get(position);

            holder.typeicon.setBackgroundResource(R.drawable.rectangle_corner_red);
            holder.typeicon
                    .setText(mContext.getString(R.string.distribute_text_robbing));

            /*预约时间或实时标签*/
            if (mergeArrayOrder.getIsAppointment() == 2) {
                if (mergeArrayOrder.getAppointmentTime().isEmpty()) {
                    // An empty appointment time shows a fixed error text instead of being parsed.
                    holder.typeiconTime.setText("\u9884\u7ea6:\u9519\u8bef,\u8bf7\u68c0\u67e5\u65f6\u95f4");
                } else {
                    // The appointment time is seconds in a decimal string, scaled to milliseconds,
                    // e.g. "90" becomes 90000. Non-numeric text throws NumberFormatException.
                    holder.typeiconTime.setText(mContext.getString(R.string.appointment)
                            + SysUtils.getFormatTimeHour(Long.valueOf(mergeArrayOrder.getAppointmentTime()) * 1000L));
                }
                holder.typeiconTime.setBackgroundResource(R.drawable.rectangle_corner_real_blue);
            } else {
                holder.typeiconTime.setText(mContext.getString(R.string.distribute_text_realtime));
                holder.typeiconTime.setBackgroundResource(R.drawable.rectangle_corner_yellow);
            }

            holder.acceptOrder
                    .setBackgroundResource(R.drawable.com_btn_bg_red);
            // The group id is stored under tag_order so the one shared myListener knows which
            // group was tapped.
            holder.acceptOrder
                    .setTag(R.string.tag_order, mergeArrayOrder.getGroupId());
            holder.acceptOrder.setOnClickListener(myListener);

            /*判断缓存中是否有存在订单*/
            boolean exist = OrderMergeDistributeCache.getInstance(mContext).checkOrderExist(mergeArrayOrder.getGroupId());
            // A group missing from the cache has already had an accept attempt or was removed, so
            // the button is disabled and shows the taken text. Both branches set enabled state and
            // text because rows are recycled.
            if(!exist){
                holder.acceptOrder.setEnabled(false);
                holder.acceptOrder.setText(mContext.getString(R.string.robbed));
            }else{
                holder.acceptOrder.setEnabled(true);
                if (mergeArrayOrder.getIsAppointment() == 2) {
                    holder.acceptOrder.setText(mContext
                            .getString(R.string.distribute_text_robbing_appointment));
                } else {
                    holder.acceptOrder.setText(mContext
                            .getString(R.string.distribute_text_robbing));
                }
            }


        /*地图按钮事件*/
        holder.showMap.setTag(R.string.tag_map, mergeArrayOrder);
        holder.showMap.setOnClickListener(myMapListener);


        holder.type.setText(mContext.getResources().getString(R.string.work_express));
        holder.addrtitle_s.setText(mContext.getString(R.string.ttf_store_small));
        /*运费拆分*/
        String sprice = StringUtils.fomartDoubleZero(String.valueOf(Double.valueOf(mergeArrayOrder.getOriginalServicePrice()) + Double.valueOf(mergeArrayOrder.getNumberPrice())));
        String ext = StringUtils.fomartDoubleZero(mergeArrayOrder.getExtPrice());
        String symbol = CurrencySymbolUtils.getSymbolFromat(mContext, sprice);
        // Taken before the extra price is appended, so it marks where the orange part begins.
        int symbolLenth = symbol.length();
        SpannableString ss;
        // A nonzero extra price is appended as " +ext" and colored orange, e.g. formatted text of
        // length 4 with ext "3" becomes length 7 with orange over indices 4 to 7. Both branches
        // shrink the first character to the micro text size.
        if (Float.valueOf(ext) != 0) {
            symbol += " +" + ext;
            ss = new SpannableString(symbol);
            ss.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_micro)), 0, 1, 0);
            int priceLenth = symbol.length();
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange)), symbolLenth, priceLenth, 0);
        } else {
            ss = new SpannableString(symbol);
            ss.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_micro)), 0, 1, 0);
        }
        holder.charge.setText(ss);


        // The order count is the full number of legs, even when more than three exist and only
        // three are drawn.
        String product_nums = mContext.getResources().getString(R.string.order_count, mergeArrayOrder.getDistributeOrders().length);
        String distance = mContext.getResources().getString(R.string.distance, mergeArrayOrder.getDistance());
        holder.productname.setText(product_nums + "/" + distance);

        // Each segment label is the distance of one leg; the third is filled in only when a third
        // leg exists.
        holder.addrdistance_1.setText(mergeArrayOrder.getDistributeOrders()[0].getOrderDistance() + " km");
        holder.addrdistance_2.setText(mergeArrayOrder.getDistributeOrders()[1].getOrderDistance() + " km");
        holder.address_node_1.setText(mContext.getResources().getString(R.string.ttf_store));
        holder.address_node_2.setText(mContext.getResources().getString(R.string.ttf_number_1));
        holder.address_node_3.setText(mContext.getResources().getString(R.string.ttf_number_2));

        holder.address_node_1.setTextColor(mContext.getResources().getColor(R.color.gray_dark));
        holder.address_node_2.setTextColor(mContext.getResources().getColor(R.color.gray_dark));
        holder.address_node_3.setTextColor(mContext.getResources().getColor(R.color.gray_dark));
        holder.address_node_4.setTextColor(mContext.getResources().getColor(R.color.gray_dark));

        holder.addrdistance_1.setTextColor(mContext.getResources().getColor(R.color.gray_dark));
        holder.addrdistance_2.setTextColor(mContext.getResources().getColor(R.color.gray_dark));
        holder.addrdistance_3.setTextColor(mContext.getResources().getColor(R.color.gray_dark));

        holder.addrtitle_s.setText(mContext.getResources().getString(R.string.ttf_store_small));
        holder.addrtitle_e1.setText(mContext.getResources().getString(R.string.ttf_number_small_1));
        holder.addrtitle_e2.setText(mContext.getResources().getString(R.string.ttf_number_small_2));

        // Digits in addresses are masked before the order is grabbed, e.g. "Gate 12" shows as
        // "Gate XX". The first line is the first leg's start and each later line is one leg's end.
        holder.addr_1.setText(mergeArrayOrder.getDistributeOrders()[0].getStartAddress().replaceAll("[0-9]", "X"));
        holder.addr_2.setText(mergeArrayOrder.getDistributeOrders()[0].getEndAddress().replaceAll("[0-9]", "X"));
        holder.addr_3.setText(mergeArrayOrder.getDistributeOrders()[1].getEndAddress().replaceAll("[0-9]", "X"));

        // With two legs the third-leg views are hidden and node 4 takes the second number, so the
        // last visible node reads as drop-off 2. Both branches set visibility because a recycled
        // row may have shown three legs.
        if (mergeArrayOrder.getDistributeOrders().length < 3) {
            holder.addrdistance_3.setVisibility(View.GONE);
            holder.addrtitle_e3.setVisibility(View.GONE);
            holder.addr_4.setVisibility(View.GONE);
            holder.address_node_3.setVisibility(View.GONE);
            holder.address_node_4.setText(mContext.getResources().getString(R.string.ttf_number_2));
        } else {
            holder.addrdistance_3.setVisibility(View.VISIBLE);
            holder.addrtitle_e3.setVisibility(View.VISIBLE);
            holder.addr_4.setVisibility(View.VISIBLE);
            holder.address_node_3.setVisibility(View.VISIBLE);
            holder.addrdistance_3.setText(mergeArrayOrder.getDistributeOrders()[2].getOrderDistance() + " km");
            holder.address_node_4.setText(mContext.getResources().getString(R.string.ttf_number_3));
            holder.addrtitle_e3.setText(mContext.getResources().getString(R.string.ttf_number_small_3));
            holder.addr_4.setText(mergeArrayOrder.getDistributeOrders()[2].getEndAddress().replaceAll("[0-9]", "X"));
        }

        // Remark and dash line are reset first because a recycled row may still show a previous
        // remark. The loop shows only the first non-empty remark among the legs, in place of the
        // dash line.
        holder.notice.setVisibility(View.GONE);
        holder.dash_line.setVisibility(View.VISIBLE);
        for (int i = 0;i<mergeArrayOrder.getDistributeOrders().length;i++){
            if (mergeArrayOrder.getDistributeOrders()[i].getRemark() != null && (mergeArrayOrder.getDistributeOrders()[i].getRemark()).length() > 0){
                holder.notice.setText(mergeArrayOrder.getDistributeOrders()[i].getRemark());
                holder.notice.setVisibility(View.VISIBLE);
                holder.dash_line.setVisibility(View.GONE);
                break;
            }
        }

        // Hidden on every bind; it is looked up each time because the holder does not keep it.
        view.findViewById(R.id.distribute_from).setVisibility(View.GONE);

        return view;
    }

    /**
     * Shared by every row's grab button. It reads the group id from the tag, checks online status,
     * shows the progress dialog and sends the accept request with the current location and token.
     */
    View.OnClickListener myListener = new View.OnClickListener() {
        public void onClick(View v) {
            String mgroupId = (String) v.getTag(R.string.tag_order);
            KMApplication app = KMApplication.getInstance();

            // While offline only a toast is shown and no request is sent.
            if (!app.getOnlineStatus()) {
                String s = mContext.getString(R.string.online_first);
                ToastMessage.show(app, s, Toast.LENGTH_LONG);
            } else {
                mLoadingDialog = CustomProgress.show(mContext,
                        mContext.getString(R.string.wait_for_system_confirmation),
                        false, null);

                ApiRequstAction.groupOrderAccept(mTag, mContext,
                        mgroupId, app.getLocationLon(),
                        app.getLocationLat(),
                        app.getToken(), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject data) {
                                // The dialog is dismissed before anything else so it closes even
                                // when handling below returns early or throws.
                                if (mLoadingDialog != null)
                                    mLoadingDialog.dismiss();
                                try {
                                    // A missing "error" key defaults to -1 here, so only an
                                    // explicit 0 counts as success.
                                    if (data.optInt("error", -1) == 0) {
                                        JSONObject jdata = data
                                                .getJSONObject("data");
                                        MergeOrder order = MergeOrder
                                                .parse(jdata);
                                        // A null parse result opens no screen, but the group is
                                        // still removed from the cache.
                                        if (order != null)
                                            goMergeOrderInfoActivity(order);
                                        OrderMergeDistributeCache.getInstance(mContext).deleteOrder(mgroupId);
                                        // Removing the group and refreshing makes getView redraw
                                        // the row disabled as taken.
                                        notifyDataSetChanged();
                                    } else {
                                        int errCode = data.optInt("error", 0);
                                        String errMsg = data.optString("err_msg","");
                                        // Code 20061 disables the tapped button and then falls
                                        // through to the common handling and cache removal. Code
                                        // 20193 only shows the server's message and returns,
                                        // leaving cache and button as they were, so the group
                                        // stays grabbable.
                                        if (errCode == 20061) {
                                            v.setEnabled(false);
                                        } else if (errCode == 20193){
                                            ToastMessage.show(mContext, errMsg, Toast.LENGTH_LONG);
                                            return;
                                        }
                                        // All codes other than 20193 go to the shared error
                                        // handler, and the group is then dropped from the cache so
                                        // the row shows as taken.
                                        ResponseErrorHander.handleError(
                                                data, mContext.getApplicationContext(), true);
                                        OrderMergeDistributeCache.getInstance(mContext).deleteOrder(mgroupId);
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastMessage.show(mContext.getApplicationContext(),
                                            e.getMessage());
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A network failure leaves the cache untouched, so the button
                                // stays enabled for another try.
                                if (mLoadingDialog != null)
                                    mLoadingDialog.dismiss();
                                ToastMessage.show(mContext.getApplicationContext(),
                                        mContext.getString(R.string.erro_network));
                            }
                        }
                );
            }
        }
    };

    View.OnClickListener myMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MergeDistributeData mergeArrayOrder = (MergeDistributeData) v.getTag(R.string.tag_map);
            // The route has one slot more than there are legs: the first leg's start, then each
            // leg's end. E.g. three legs give four points: start of leg 0 and the ends of legs 0,
            // 1 and 2. Unlike the row, every leg is included.
            int lenth = mergeArrayOrder.getDistributeOrders().length;
            CoordinateEntity coordinateEntity[] = new CoordinateEntity[lenth+1];
            int k = 0;
            DistributeOrder[] distributeOrder = mergeArrayOrder.getDistributeOrders();
            for (int i = 0; i < lenth; i++) {
                if (i == 0) {
                    coordinateEntity[k] = new CoordinateEntity(distributeOrder[i].getStaLocationLat(),
                            distributeOrder[i].getStaLocationLon());
                    k++;
                }
                coordinateEntity[k] = new CoordinateEntity(distributeOrder[i].getEndLocationLat(),
                        distributeOrder[i].getEndLocationLon());
                k++;
            }
            Intent intent = new Intent(mContext, MapMergeOrderActivity.class);
            intent.putExtra("coordinate", coordinateEntity);
            mContext.startActivity(intent);
        }
    };

    /**
     * Also called from the accept success callback. A null order logs an error and opens nothing.
     */
    public void goMergeOrderInfoActivity(MergeOrder orderInfo) {
        Intent intent = new Intent(mContext,
                MergeOrderActivity.class);

        if (orderInfo == null) {
            Log.e(Tag, "order info is null !");
            return;
        }

        intent.putExtra("orderInfo", orderInfo);
        mContext.startActivity(intent);
    }
}
