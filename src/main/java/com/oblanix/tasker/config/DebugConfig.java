package com.oblanix.tasker.config;

/**
 * These are static and not final, so they can be changed at run time.
 */
public class DebugConfig {

    /**
     * 测试所有日志数据 true  产品 false
     * */
    public static boolean isDebug=false ;
    /**
     * 测试Map日志数据 true  产品 false
     * */
    public static boolean isDebug_Map=false ;
    /**
     * 测试push通道 true  产品 false
     * */
    public static boolean isDebug_Push=true ;
}
