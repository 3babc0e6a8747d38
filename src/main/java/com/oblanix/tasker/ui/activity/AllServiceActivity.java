/*
 * Shows a grid of twelve icon labels that act as shortcuts. initUI gives each label a two-tone
 * look and registers this activity as its click listener. onClick then maps the clicked view's id
 * either to a native screen or to a web page opened through WebViewRequest with the user's token.
 */
package com.oblanix.tasker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.view.IconfontTextView;

import java.util.ArrayList;
import java.util.List;

public class AllServiceActivity extends BaseSubActivity implements View.OnClickListener {
    /**
     * These are kept as fields but are only read while the list is built in initUI.
     */
    private IconfontTextView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_8, tv_9, tv_10, tv_11 ,tv_12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_service_activity);
        initUI();
    }

    private void initUI(){
        tv_1 = (IconfontTextView) findViewById(R.id.tv_icon_1);
        tv_2 = (IconfontTextView) findViewById(R.id.tv_icon_2);
        tv_3 = (IconfontTextView) findViewById(R.id.tv_icon_3);
        tv_4 = (IconfontTextView) findViewById(R.id.tv_icon_4);
        tv_5 = (IconfontTextView) findViewById(R.id.tv_icon_5);
        tv_6 = (IconfontTextView) findViewById(R.id.tv_icon_6);
        tv_7 = (IconfontTextView) findViewById(R.id.tv_icon_7);
        tv_8 = (IconfontTextView) findViewById(R.id.tv_icon_8);
        tv_9 = (IconfontTextView) findViewById(R.id.tv_icon_9);
        tv_10 = (IconfontTextView) findViewById(R.id.tv_icon_10);
        tv_11 = (IconfontTextView) findViewById(R.id.tv_icon_11);
        tv_12 = (IconfontTextView) findViewById(R.id.tv_icon_12);
        // The labels are collected in a list so the same styling and listener can be applied in
        // one loop.
        List<IconfontTextView> tv_list = new ArrayList<>();
        tv_list.add(tv_1);
        tv_list.add(tv_2);
        tv_list.add(tv_3);
        tv_list.add(tv_4);
        tv_list.add(tv_5);
        tv_list.add(tv_6);
        tv_list.add(tv_7);
        tv_list.add(tv_8);
        tv_list.add(tv_9);
        tv_list.add(tv_10);
        tv_list.add(tv_11);
        tv_list.add(tv_12);

        for (IconfontTextView tv : tv_list){
            String s = tv.getText().toString();
            // Styles the text from the first newline to the end of the label. For a text "A\nBC"
            // of length 4 the span covers indexes 1 to 4, so the second line gets the lighter
            // colour and the smaller size while the first line keeps the defaults.
            tv.setSpanTextColor(s, s.indexOf("\n"), s.length()
                    , getResources().getColor(R.color.black_light_1));
            // getDimension returns pixels as a float, and the cast truncates it, so 13.5 px
            // becomes 13.
            tv.setSpanTextSize(s, s.indexOf("\n"), s.length()
                    , (int) getResources().getDimension(R.dimen.text_size_micro));
            // Every label gets the same listener; onClick tells them apart by view id.
            tv.setOnClickListener(this);
        }

    }



    @Override
    public void onClick(View v) {
        // Icons 1, 2, 3, 5 and 11 open native activities; 4, 6, 7, 8, 9, 10 and 12 open web pages
        // by relative path. Any other id is ignored.
        switch (v.getId()){
            case R.id.tv_icon_1:
                startActivity(new Intent(this, NoticeActivity.class));
                break;
            case R.id.tv_icon_2:
                startActivity(new Intent(this, TaskCenterActivity.class));
                break;
            case R.id.tv_icon_3:
                startActivity(new Intent(this, RankActivity.class));
                break;
            case R.id.tv_icon_11:
                startActivity(new Intent(this, ScanActivity.class));
                break;
            case R.id.tv_icon_12:
                gotoWeb("share", getString(R.string.user_share));
                break;
            case R.id.tv_icon_5:
                startActivity(new Intent(this, TransportAcvitity.class));
                break;
            case R.id.tv_icon_6:
                gotoWeb("my/rewards_punishment", getString(R.string.user_rewards_punishment));
                break;
            case R.id.tv_icon_7:
                gotoWeb("my/taskerOrderDistance", getString(R.string.tasker_order_distance));
                break;
            case R.id.tv_icon_8:
                gotoWeb("my/handbook", getString(R.string.user_manual));
                break;
            case R.id.tv_icon_9:
                gotoWeb("trainingType", getString(R.string.online_trainning));
                break;
            case R.id.tv_icon_10:
                gotoWeb("home/notice/1", getString(R.string.home_regulations));
                break;
            case R.id.tv_icon_4:
                gotoWeb("faqHome", getString(R.string.faq));
                break;

        }

    }

    /**
     * Builds the page URL by appending the relative path to getWebDomain() with no separator, then
     * hands the token and the title to the web view helper.
     */
    private void gotoWeb(String url , String title) {
        KMApplication mApplication = KMApplication.getInstance();
        String mDomain = mApplication.getWebDomain();
        WebViewRequest.gotoWebView(AllServiceActivity.this,
                mDomain + url , mApplication.getToken(), title);

    }
}
