// Stand-in for the Alibaba OpenIM SDK (not served): the chat page's look hooks that an app may override.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;

/** Bound with AdviceBinder to CHATTING_FRAGMENT_UI_POINTCUT; the chat page asks it. */
public abstract class IMChattingPageUI {

    private final Pointcut mPointcut;

    public IMChattingPageUI(Pointcut pointcut) {
        mPointcut = pointcut;
    }

    public Pointcut getPointcut() {
        return mPointcut;
    }

    /** The colour of the page's title bar; 0 for the IM's own. */
    public int getTitleBarBackgroundColor(Fragment fragment) {
        return 0;
    }
}
