/*
 * Edits a bill that arrives as multi-line text in the "data" extra. getData parses each line into
 * a BillItem, and after every change setResult rebuilds that text, the summed quantity (allNum)
 * and the rounded total (allCount) from the list. The screen switches between the list (l_list)
 * and one form (l_add). The form adds new items and also edits existing ones; isReplace and
 * position mark which row a confirm replaces. A long press stores the row and opens a PopSelect
 * offering edit, delete, or zeroing the item and moving it to the end. Save returns the rebuilt
 * text, quantity and total with RESULT_OK.
 */
package com.oblanix.tasker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.Entity.BeanSelect;
import com.oblanix.tasker.network.Entity.BillItem;
import com.oblanix.tasker.ui.adapter.EditBillAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.PopSelect;
import com.oblanix.tasker.ui.view.InnerListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditBillActivity extends BaseSubActivity implements AdapterView.OnItemLongClickListener {
    public static int BILLRESULT = 100;

    public static int BILLREQUEST = 101;

    private Context mContext;

    private InnerListView listbill;

    private ImageView btn_add;
    private ImageView btn_minus;

    private Button btn_cancel;
    private Button btn_sure;
    private Button btn_save;

    private List<BillItem> data;

    private InputMethodManager imm;

    private EditText edt_name;
    private EditText edt_price;

    private TextView tv_remind;

    private TextView tv_inall;
    private TextView tv_inallnum;

    private TextView tv_num;

    /**
     * Quantity shown in the form as "x<n>", starting at 1; isCanMinus disables the minus button
     * once it is 1 or less.
     */
    private int addnum = 1;

    /**
     * Set by editItem so that confirming the form removes the row at position before inserting the
     * edited one; cleared on confirm and by clearAddData.
     */
    boolean isReplace = false;

    private EditBillAdapter adapter;

    private PopSelect popSelect;

    private LinearLayout l_add;
    private RelativeLayout l_list;

    private List<BeanSelect> selectData;
    /**
     * Row index of the last long press, read later by the popup callback and by the confirm button
     * when replacing.
     */
    private int position;

    private int allNum;
    private double allCount;
    /**
     * Serialized bill text, both the input parsed by getData and the output rebuilt by setResult
     * and returned on save.
     */
    private String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editbill);
        mContext = this;
        // Found before getData runs, because getData calls setResult, which calls setRemindText
        // and writes to this view.
        tv_remind = (TextView) findViewById(R.id.tv_remind);

        // Requires the launching Intent to carry extras; a missing or empty "data" value leaves
        // the list empty.
        result = getIntent().getExtras().getString("data");
        // getData must run before initUI, which hands data to the adapter and reads the allNum and
        // allCount that getData computes.
        getData();
        initUI();
        initPop();
    }

    private void initPop() {
        selectData = new ArrayList<BeanSelect>();
        BeanSelect item1 = new BeanSelect("1", getString(R.string.order_edit));
        BeanSelect item2 = new BeanSelect("2", getString(R.string.order_delete));
        BeanSelect item3 = new BeanSelect("3", getString(R.string.order_out_of_store));
        selectData.add(item1);
        selectData.add(item2);
        selectData.add(item3);
        popSelect = new PopSelect(getString(R.string.select_type), this, new PopSelect.PopSetCallBack() {
            @Override
            public void popSetCallBack(int tag, BeanSelect item) {
                // The ids "1", "2" and "3" match the three entries built above: edit, delete, and
                // zero-and-move.
                switch (Integer.valueOf(item.getId())) {
                    case 1:
                        editItem(position);
                        break;

                    case 2:
                        data.remove(position);
                        adapter.update(data);
                        adapter.notifyDataSetChanged();
                        setResult(true);
                        break;
                    case 3:
                        // Zeroes the amount, price and quantity, then moves the item to the end.
                        // It still appears in the text but adds nothing to allNum or allCount.
                        BillItem billtem = data.get(position);
                        billtem.setCount(0.00);
                        billtem.setPrice(0.00);
                        billtem.setNum(0);
                        data.remove(position);
                        data.add(billtem);
                        adapter.update(data);
                        adapter.notifyDataSetChanged();
                        setResult(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void getData() {
        data = new ArrayList<BillItem>();
        if (!TextUtils.isEmpty(result)) {
            // each line reads "<name> x<num>  <total with currency symbol>"
            String[] lines = result.split("\n");
            for (String line : lines) {
                // With a line such as "Tea x2  $6.0", pos_count is 3, so title is "Tea". pos_price
                // is 7, so temp_price is "$6.0". count comes from substring(5, 7), which is "2 "
                // trimmed to 2. price_one is 3.0. Taking the last " x" lets names contain " x"
                // themselves.
                int pos_price = line.lastIndexOf(" ");
                int pos_count = line.lastIndexOf(" x");

                String title = line.substring(0, pos_count);
                String temp_price = line.substring(pos_price + 1, line.length());
                CurrencySymbolUtils.getSymbol(mContext);
                // Strips everything except digits and dots, such as the currency symbol, before
                // parsing.
                double price = Double.parseDouble(temp_price.replaceAll("[^\\d.]", ""));

                int count = Integer.parseInt(
                        line.substring(pos_count + 2, line.lastIndexOf(" ")).trim());
                // A zeroed item has count 0; dividing would give NaN, so the total is kept as the
                // price instead.
                double price_one = count == 0 ? price : price / count;
                BillItem item = new BillItem(title, count, price_one);
                data.add(item);
            }
        }
        // false because the total labels are not found until initUI; only the values are
        // recomputed here.
        setResult(false);
    }

    /**
     * Overloads Activity.setResult by parameter type; the save button calls the Activity's
     * setResult(int, Intent), not this one. The labels are blanked when allNum is 0, even if
     * zeroed items remain.
     */
    private void setResult(boolean setText) {
        setRemindText();
        if (data.size() > 0) {
            result = "";
            allNum = 0;
            allCount = 0.0;
            for (int j = 0; j < data.size(); j++) {

                BillItem item = data.get(j);
                String count = CurrencySymbolUtils.getSymbolFromat(mContext,
                        item.getCount() + "") + "\n";
                String spc = "  ";
                // Writes "name xN  amount\n", the exact shape getData parses back; the trailing
                // newline is harmless because split drops trailing empty strings.
                result += item.getName() + " x" + item.getNum() + spc + count;

                allNum += item.getNum();
                allCount += item.getCount();
            }
            // Locale.US forces '.' as the separator so parseDouble can read the formatted text
            // back; the pattern keeps at most two decimals, so 3.14159 becomes 3.14.
            DecimalFormat df = new DecimalFormat("#####.##", new DecimalFormatSymbols(Locale.US));
            allCount = Double.parseDouble(df.format(allCount));
        } else {
            result = "";
            allNum = 0;
            allCount = 0.0;
        }
        if (setText) {
            if (allNum != 0) {
                tv_inall.setText(
                        getString(R.string.bill_allcount_1,
                                CurrencySymbolUtils.getSymbol(mContext), allCount));
                tv_inallnum.setText(getString(R.string.bill_allnum, allNum));
            } else {
                tv_inall.setText("");
                tv_inallnum.setText("");
            }
        }

    }

    private void setRemindText() {
        if (data.size() > 0) {
            tv_remind.setText(getString(R.string.long_press_items_edited_or_deleted));
        } else {
            tv_remind.setText(getString(R.string.press_the_upper_right_corner_to_start_adding));
        }

    }

    private void initUI() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        adapter = new EditBillAdapter(this);
        adapter.setLayoutInflater(getLayoutInflater());
        adapter.update(data);
        setRemindText();
        tv_inallnum = (TextView) findViewById(R.id.tv_inallnum);
        tv_inall = (TextView) findViewById(R.id.tv_inall);
        // Shows the totals computed by getData; when allNum is 0, the labels keep their layout
        // text.
        if (allNum != 0) {
            tv_inall.setText(getString(R.string.bill_allcount_1,
                    CurrencySymbolUtils.getSymbol(mContext), allCount));
            tv_inallnum.setText(getString(R.string.bill_allnum, allNum));
        }

        btn_save = (Button) findViewById(R.id.btn_save);
        // Returns the text, quantity and total as last rebuilt by setResult; leaving by back or
        // home instead finishes without setting a result.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", result);
                intent.putExtra("num", allNum);
                intent.putExtra("count", allCount);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listbill = (InnerListView) findViewById(R.id.bill_list);
        listbill.setOnItemLongClickListener(this);

        l_list = (RelativeLayout) findViewById(R.id.l_list);
        // Starts on the list with the form hidden.
        l_list.setVisibility(View.VISIBLE);
        l_add = (LinearLayout) findViewById(R.id.l_add);
        l_add.setVisibility(View.GONE);

        OnclickAdd onclickAdd = new OnclickAdd();

        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_price = (EditText) findViewById(R.id.edt_price);
        tv_num = (TextView) findViewById(R.id.tv_num);
        btn_add = (ImageView) findViewById(R.id.btn_add);
        btn_minus = (ImageView) findViewById(R.id.btn_minus);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_sure = (Button) findViewById(R.id.btn_sure);

        btn_add.setOnClickListener(onclickAdd);
        btn_minus.setOnClickListener(onclickAdd);
        btn_cancel.setOnClickListener(onclickAdd);
        btn_sure.setOnClickListener(onclickAdd);

        listbill.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared listener for the form's plus, minus, cancel and confirm controls, told apart by view
     * id.
     */
    private class OnclickAdd implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_minus:
                    addnum--;
                    tv_num.setText("x" + addnum);
                    isCanMinus();
                    break;
                case R.id.btn_add:
                    addnum++;
                    tv_num.setText("x" + addnum);
                    isCanMinus();
                    break;
                case R.id.btn_cancel:
                    if (getCurrentFocus() != null)
                        // 隐藏软键盘
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    l_add.setVisibility(View.GONE);
                    l_list.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_sure:
                    if (getCurrentFocus() != null)
                        // 隐藏软键盘
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    String name = edt_name.getText().toString();
                    String price = edt_price.getText().toString().trim();
                    // The name is checked untrimmed and the price trimmed; a lone "." is refused
                    // here because parseDouble would throw on it.
                    if (name.equals("") || price.equals("")) {
                        ToastMessage.show(EditBillActivity.this,
                                getString(R.string.please_save_the_information_of_the_goods));
                        break;
                    } else if (price.equals(".")) {
                        ToastMessage.show(EditBillActivity.this,
                                getString(R.string.please_enter_the_correct_price));
                        break;
                    }
                    // Replacing relies on position and data being unchanged since editItem, and
                    // the edited item is re-added at the top rather than in its old place.
                    if (isReplace) {
                        data.remove(position);
                        isReplace = false;
                    }
                    l_add.setVisibility(View.GONE);
                    l_list.setVisibility(View.VISIBLE);
                    // Rounds the entered price to two decimals before storing it, for example
                    // 2.499 to 2.5.
                    DecimalFormat df = new DecimalFormat("#####.##", new DecimalFormatSymbols(Locale.US));
                    double d_price = Double.parseDouble(price);
                    BillItem item = new BillItem(name, addnum,
                            Double.parseDouble(df.format(d_price)));
                    // New and edited items go to index 0, so the list is newest first.
                    data.add(0, item);
                    adapter.update(data);
                    adapter.notifyDataSetChanged();
                    setResult(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Prepares the form for a new item; clearing isReplace abandons any edit left open.
     */
    private void clearAddData() {
        isReplace = false;
        edt_name.setText("");
        edt_price.setText("");
        addnum = 1;
        tv_num.setText("x" + addnum);
        btn_minus.setImageResource(R.drawable.buy_btn_amount_minus_i);
        btn_minus.setEnabled(false);
    }

    private void editItem(int position) {
        isReplace = true;
        BillItem item = data.get(position);
        edt_name.setText(item.getName());
        // Fills the form with the stored unit price and quantity, so confirming rebuilds the item
        // from those values.
        edt_price.setText(item.getPrice() + "");
        addnum = item.getNum();
        tv_num.setText("x" + addnum);
        if (addnum <= 1) {
            btn_minus.setImageResource(R.drawable.buy_btn_amount_minus_i);
            btn_minus.setEnabled(false);
        } else {
            btn_minus.setImageResource(R.drawable.buy_btn_amount_minus_n);
            btn_minus.setEnabled(true);
        }
        l_add.setVisibility(View.VISIBLE);
        l_list.setVisibility(View.GONE);
    }

    private void isCanMinus() {
        if (addnum <= 1) {
            btn_minus.setImageResource(R.drawable.buy_btn_amount_minus_i);
            btn_minus.setEnabled(false);
        } else {
            btn_minus.setEnabled(true);
            btn_minus.setImageResource(R.drawable.buy_btn_amount_minus_n);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.billsetting, menu);
        restoreActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.btn_edit) {
            // Refuses to open the add form once the list holds 30 or more items; editing through a
            // long press is not limited.
            if (data.size() > 29) {
                ToastMessage.show(EditBillActivity.this,
                        getString(R.string.quantity_exceeded));
            } else {
                clearAddData();
                l_list.setVisibility(View.GONE);
                l_add.setVisibility(View.VISIBLE);
            }

        }
        // Home, like back, first closes an open form and only finishes when the list is showing.
        if (id == android.R.id.home) {
            if (l_add.getVisibility() == View.VISIBLE) {
                l_add.setVisibility(View.GONE);
                l_list.setVisibility(View.VISIBLE);
            } else
                finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (l_add.getVisibility() == View.VISIBLE) {
            l_add.setVisibility(View.GONE);
            l_list.setVisibility(View.VISIBLE);
        } else
            super.onBackPressed();

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Stored for the popup callback; returning true consumes the long press so no item click
        // follows.
        this.position = position;
        popSelect.setData(0, selectData);
        popSelect.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return true;
    }
}
