// Stand-in for the Alibaba OpenIM SDK (not served): an extra button of the chat page's reply bar.
package com.alibaba.mobileim.aop.model;

public class ReplyBarItem {
}
