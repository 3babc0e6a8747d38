/*
 * Turns a location accuracy, the time of the fix, network availability and a working flag into a
 * bit-flag state, and turns that state into a user message. getShowState combines a network bit
 * (0x200), a freshness bit (0x100) and one accuracy bit (0x01 to 0x08), which never overlap.
 * getStateString matches whole combinations in working mode and single bits otherwise.
 */
package com.oblanix.tasker.commclass;

import android.content.Context;

import com.oblanix.tasker.common.SysUtils;

public class SignalState {

  //信号状态
  public static final int STATE_SIGNAL	= 0x01;
  public static final int STATE_GOOD		= 0x01;
  public static final int STATE_NORMAL	= 0x02;
  public static final int STATE_BAD		= 0x03;

  //准确度
  public static final int STATE_ACCURACY_ERR    = 0x01;
  public static final int STATE_ACCURACY_HIGHT  = 0x02;
  public static final int STATE_ACCURACY_NORMAL = 0x04;
  public static final int STATE_ACCURACY_LOW    = 0x08;

  //网络状态
  public static final int STATE_NETWORK_AVAILABLE = 0x200;
  //时间有效状态
  public static final int STATE_TIME_AVAILABLE = 0x100;

  //超时状态(默认2分钟)
  public static final long EXP_TIME = 1000*60*2;
  /**
   * A separate scale from the STATE_ constants despite the equal values; getShowState maps each
   * level to one accuracy bit.
   */
  public static int SIGNAL_LEVEL_HIGH = 0X01;
  public static int SIGNAL_LEVEL_MID  = 0X02;
  public static int SIGNAL_LEVEL_LOW  = 0X03;

  /**
   * Above 0 and below 200 is high, 200 up to 500 is mid, 500 and above is low; zero, negative and
   * NaN values fall through to 0.
   */
  public static int getSignalLevel(float accuracy)
  {
    if (accuracy > 0 && accuracy < 200) {
      return SIGNAL_LEVEL_HIGH;
    } else if (accuracy >= 200 && accuracy < 500) {
      return SIGNAL_LEVEL_MID;
    } else if (accuracy >= 500) {
      return SIGNAL_LEVEL_LOW;
    } else {
      return 0;
    }

  }

  /**
   * True once 120,000 ms have passed, and also when the time lies in the future, because the
   * difference is then negative.
   */
  public static boolean isExpTime(long time) {
    long temp = System.currentTimeMillis() - time;
    return temp >= EXP_TIME || temp < 0;
  }

  /**
   * Returns 0 only when offline; otherwise the network bit is always set. For example, online and
   * working with a fix 30 s old and accuracy 150 gives 0x200|0x100|0x02 = 0x302. When not working,
   * the freshness bit is never set.
   */
  public static int getShowState(Context mContext,float accuracy,long time,boolean isWork) {
    int ret;
    boolean net_state = SysUtils.isOnline(mContext);
    if(!net_state) {
      ret = 0;
    } else {
      if(isWork) {
        if(!isExpTime(time)) {

          if(getSignalLevel(accuracy) == SIGNAL_LEVEL_HIGH) {
            ret = STATE_TIME_AVAILABLE | STATE_NETWORK_AVAILABLE | STATE_ACCURACY_HIGHT;
          } else if(getSignalLevel(accuracy) == SIGNAL_LEVEL_MID) {
            ret = STATE_TIME_AVAILABLE | STATE_NETWORK_AVAILABLE | STATE_ACCURACY_NORMAL;
          } else if(getSignalLevel(accuracy) == SIGNAL_LEVEL_LOW) {
            ret = STATE_TIME_AVAILABLE | STATE_NETWORK_AVAILABLE | STATE_ACCURACY_LOW;
          } else {
            ret = STATE_TIME_AVAILABLE | STATE_NETWORK_AVAILABLE | STATE_ACCURACY_ERR;
          }

        } else {
          if(getSignalLevel(accuracy) == SIGNAL_LEVEL_HIGH) {
            ret = STATE_NETWORK_AVAILABLE | STATE_ACCURACY_HIGHT;
          } else if(getSignalLevel(accuracy) == SIGNAL_LEVEL_MID) {
            ret = STATE_NETWORK_AVAILABLE | STATE_ACCURACY_NORMAL;
          } else if(getSignalLevel(accuracy) == SIGNAL_LEVEL_LOW) {
            ret = STATE_NETWORK_AVAILABLE | STATE_ACCURACY_LOW;
          } else {
            ret = STATE_NETWORK_AVAILABLE | STATE_ACCURACY_ERR;
          }
        }
      } else {

        if(getSignalLevel(accuracy) == SIGNAL_LEVEL_HIGH) {
          ret = STATE_NETWORK_AVAILABLE | STATE_ACCURACY_HIGHT;
        } else if(getSignalLevel(accuracy) == SIGNAL_LEVEL_MID) {
          ret = STATE_NETWORK_AVAILABLE | STATE_ACCURACY_NORMAL;
        } else if(getSignalLevel(accuracy) == SIGNAL_LEVEL_LOW) {
          ret = STATE_NETWORK_AVAILABLE | STATE_ACCURACY_LOW;
        } else {
          ret = STATE_NETWORK_AVAILABLE | STATE_ACCURACY_ERR;
        }
      }
    }
    return ret;
  }
  /**
   * In working mode, a state lacking the freshness bit, such as 0x202, matches no exact value and
   * gets the last message. Outside working mode only bits 0x02 and 0x04 are tested, so error
   * (0x01) and low (0x08) share the final message.
   */
  public static String getStateString(int state,boolean isWork) {

    String ret = "";
    if(isWork) {
      if(state == 0) {
        ret = "无网络信号,请检查你的网络连接";
      } else if(state == (STATE_NETWORK_AVAILABLE | STATE_TIME_AVAILABLE | STATE_ACCURACY_HIGHT)) {
        ret = "网络及位置信息正常";
      } else if(state == (STATE_NETWORK_AVAILABLE | STATE_TIME_AVAILABLE | STATE_ACCURACY_NORMAL)) {
        ret = "位置信息精度较弱";
      } else if (state == (STATE_NETWORK_AVAILABLE | STATE_TIME_AVAILABLE | STATE_ACCURACY_LOW) ||
                 state == (STATE_NETWORK_AVAILABLE | STATE_TIME_AVAILABLE | STATE_ACCURACY_ERR)) {
        ret = "获取位置信息失败,请检查位置信息权限或手动更新";
      } else {
        ret = "位置信息过期,请尝试手动更新";
      }
    } else {
      if(state == 0) {
        ret = "无网络信号,请检查你的网络连接";
      } else if((state & STATE_ACCURACY_HIGHT) > 0){
        ret = "网络及位置信息正常";
      } else if((state & STATE_ACCURACY_NORMAL) > 0) {
        ret = "位置信息精度较弱";
      } else {
        ret = "获取位置信息失败,请检查位置信息权限或网络信号";
      }

    }
    return ret;

  }

}
