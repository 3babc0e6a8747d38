/*
 * Gets one device fix through a Baidu LocationClient, shows a progress dialog while waiting, and
 * hands the coordinates to the GetGEO callback. locate() configures and starts the client only
 * when it is not already running. The inner listener dismisses the dialog and stops the client
 * after the first non-null fix. goMapOut() stores a destination before locating, so that fix also
 * opens Baidu Map navigation from the current position, falling back to web navigation when the
 * app cannot navigate.
 */
package com.oblanix.tasker.common;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.oblanix.tasker.ui.dialog.CustomProgress;

public class LocateUtil {

    private PoiSearch mPoiSearch = null;
    private MyLocationListenner myListener;
    private Context mContext;
    private LocationClient mLocClient;
    private LatLng latlngTOmap;
    private GetGEO geo;
    private Dialog dialog;
    public interface GetGEO{
        public void getGeo(Double Lat, Double Lon);
    }
    public LocateUtil(Context context, GetGEO geo) {

        mContext = context;
        this.geo=geo;
        myListener = new MyLocationListenner();
        mLocClient = new LocationClient(context);

    }

    /* 开始定位，并显示定位中的进度框
     */
    public void locate() {
        // A call while the client runs does nothing, which avoids a second listener registration
        // and a second dialog. A destination stored by goMapOut just before is still used by the
        // pending fix.
        if(!mLocClient.isStarted()) {
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);//返回的定位结果包含地址信息
            option.setOpenGps(true);//打开gps
            option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度
            // Although the interval is 1000 ms, the listener stops the client on the first fix it
            // handles.
            option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
            mLocClient.setLocOption(option);
            mLocClient.start();
            // Any earlier dialog is dismissed before the reference is replaced; otherwise it would
            // stay on screen with nothing left to dismiss it.
            dismisDialog();
            dialog= CustomProgress.show(mContext, "定位中", false, null);

        }
    }


    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // This early return neither stops the client nor dismisses the dialog, so the client
            // keeps waiting for a usable fix.
            if (location == null||mContext==null)
                return;

            // latlngTOmap is cleared once used, so a later fix does not start navigation again.
            if (latlngTOmap!=null){
                // Navigation starts before the GetGEO callback runs, using this fix as the start
                // point.
                goMap(location.getLatitude(), location.getLongitude(), latlngTOmap);
                latlngTOmap = null;
            }
            if(geo!=null){
                geo.getGeo(location.getLatitude(), location.getLongitude());
            }
            dismisDialog();
            mLocClient.stop();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    private void goMap(double startLatitude,double startLongitude,LatLng end){
        if (mContext != null) {
            LatLng start = new LatLng(startLatitude,startLongitude);
            NaviParaOption para = new NaviParaOption();
            para.startName("从这里开始");
            para.startPoint(start);
            para.endName("到这里结束");
            para.endPoint(end);
            try {
                BaiduMapNavigation.openBaiduMapNavi(para, mContext);
            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
                // Runs only when the app throws BaiduMapAppNotSupportNaviException; the same start
                // and end points go to the web navigation page.
                BaiduMapNavigation.openWebBaiduMapNavi(para, mContext);
            }
        }
    }
    public void goMapOut(String endLat,String endLng){
        if (!TextUtils.isEmpty(endLat)&&!TextUtils.isEmpty(endLng)){
            // Only null or empty strings are rejected; any other text goes straight to
            // Double.parseDouble.
            latlngTOmap=new LatLng(Double.parseDouble(endLat),Double.parseDouble(endLng));
            locate();
        }else{
            ToastMessage.show(mContext,"目标地址为空");
        }
    }
    private void dismisDialog(){
        if(dialog!=null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
}
