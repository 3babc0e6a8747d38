package com.oblanix.tasker.aliim;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.oblanix.tasker.R;

/**
 * 自定义聊天页面的外观: the chat page's title bar takes the app's theme colour.
 */
public class ChattingUICustom extends IMChattingPageUI {

    public ChattingUICustom(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public int getTitleBarBackgroundColor(Fragment fragment) {
        return fragment.getResources().getColor(R.color.theme_color);
    }
}
