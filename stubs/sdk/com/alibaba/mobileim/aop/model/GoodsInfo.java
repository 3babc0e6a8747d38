// Stand-in for the Alibaba OpenIM SDK (not served): the goods a chat link shows, which the app never gives.
package com.alibaba.mobileim.aop.model;

public class GoodsInfo {
}
