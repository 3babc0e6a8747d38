// Stand-in for the Alibaba OpenIM SDK (not served): the places where the app may customise the IM.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    CHATTING_FRAGMENT_UI_POINTCUT, CHATTING_FRAGMENT_OPERATION_POINTCUT, NOTIFICATION_POINTCUT
}
