// Stand-in for the Alibaba OpenIM SDK (not served): handed to each advice object that is made (it carries nothing the app reads).
package com.alibaba.mobileim.aop;

public class Pointcut {
}
