/*
 * Provides a screen of eleven buttons for driving OrderDistributeCache by hand. Five add buttons
 * each add a fixed id stamped with the current time, five delete buttons remove those ids, and one
 * button drops entries at least an hour old. Every change that reaches the cache is followed by
 * saveOrderHistoryLocal, because the cache otherwise keeps edits only in memory.
 */
package com.oblanix.tasker.commclass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ToastMessage;

public class testDistribute extends Activity implements View.OnClickListener {

    /**
     * Holds the shared cache, whose file belongs to whichever user id was passed on the first
     * getInstance call in the process.
     */
    OrderDistributeCache mOd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Passes the application context, so the file lives in the app's files directory whichever
        // activity asked first.
        mOd = OrderDistributeCache.getInstance(KMApplication.getInstance(),KMApplication.getInstance().getUserID());
        this.findViewById(R.id.button1).setOnClickListener(this);
        this.findViewById(R.id.button2).setOnClickListener(this);
        this.findViewById(R.id.button3).setOnClickListener(this);
        this.findViewById(R.id.button4).setOnClickListener(this);
        this.findViewById(R.id.button5).setOnClickListener(this);
        this.findViewById(R.id.delete1).setOnClickListener(this);
        this.findViewById(R.id.delete2).setOnClickListener(this);
        this.findViewById(R.id.delete3).setOnClickListener(this);
        this.findViewById(R.id.delete4).setOnClickListener(this);
        this.findViewById(R.id.delete5).setOnClickListener(this);
        this.findViewById(R.id.button6).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:

                // Saves and shows the "added" message only when the id was new; a repeat press
                // finds the id already present and leaves the file as it was.
                if(mOd.addOrder(new OrderDistribute("11111",String.valueOf(System.currentTimeMillis())))){
                    ToastMessage.show(this, "11111 显示了");
                    mOd.saveOrderHistoryLocal();
                }else{
                    ToastMessage.show(this, "11111 已经存在");
            }
                break;
            case R.id.delete1:
                // Saves even when no entry matched, rewriting the file with unchanged contents.
                mOd.deleteOrder("11111");
                mOd.saveOrderHistoryLocal();
                break;

            case R.id.button2:

                if(mOd.addOrder(new OrderDistribute("22222",String.valueOf(System.currentTimeMillis())))){
                    mOd.saveOrderHistoryLocal();
                    ToastMessage.show(this, "22222 显示了");
                }else{
                    ToastMessage.show(this, "22222 已经存在");
                }
                break;

            case R.id.delete2:

                mOd.deleteOrder("22222");
                mOd.saveOrderHistoryLocal();
                break;

            case R.id.button3:

                if(mOd.addOrder(new OrderDistribute("33333",String.valueOf(System.currentTimeMillis())))){
                    mOd.saveOrderHistoryLocal();
                    ToastMessage.show(this, "33333 显示了");
                }else{
                    ToastMessage.show(this, "33333 已经存在");
                }
                break;

            case R.id.delete3:

                mOd.deleteOrder("33333");
                mOd.saveOrderHistoryLocal();
                break;

            case R.id.button4:

                if(mOd.addOrder(new OrderDistribute("44444",String.valueOf(System.currentTimeMillis())))){
                    mOd.saveOrderHistoryLocal();
                    ToastMessage.show(this, "44444 显示了");
                }else{
                    ToastMessage.show(this, "44444 已经存在");
                }
                break;

            case R.id.delete4:

                mOd.deleteOrder("44444");
                mOd.saveOrderHistoryLocal();
                break;

            case R.id.button5:

                if(mOd.addOrder(new OrderDistribute("55555",String.valueOf(System.currentTimeMillis())))){
                    mOd.saveOrderHistoryLocal();
                    ToastMessage.show(this, "55555 显示了");
                }else{
                    ToastMessage.show(this, "55555 已经存在");
                }
                break;

            case R.id.delete5:
                mOd.deleteOrder("55555");
                mOd.saveOrderHistoryLocal();
                break;
            case R.id.button6:
                // An entry added 90 minutes ago counts as 1 hour and is removed; one added 59
                // minutes ago counts as 0 and stays.
                mOd.deleteExpireOrder(1);
                mOd.saveOrderHistoryLocal();
                break;
        }
    }
}
