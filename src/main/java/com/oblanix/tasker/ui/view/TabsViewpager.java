/*
 * Builds a four-page order screen: it inflates its pager layout into itself, fills a ViewPager
 * with four pages and links the pager to a TabTitleIndicator. Page selection and scroll offsets go
 * from the pager's listener to the indicator, so the tab titles follow swipes. mCurrentTab tracks
 * the selected page and mLastTab copies it each time scrolling stops. All setup runs inside the
 * constructors, so the view is complete once it is created.
 */
package com.oblanix.tasker.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.adapter.OrderListPagerAdapter;
import com.oblanix.tasker.ui.commonClass.TabAttr;

import java.util.ArrayList;
import java.util.List;

/*************************************
 * 主界面列表模块
 * 继承于RelativeLayout
 *************************************
 */
public class TabsViewpager extends RelativeLayout {

    private List<View>                   mListViews;
    private ViewPager                    mViewPager;//viewpager
    private OrderListPagerAdapter mPagerAdapter;
    protected TabTitleIndicator mIndicator;
    /**
     * Index of the selected page, updated in onPageSelected.
     */
    protected int mCurrentTab = 0;
    private List<TabAttr>               mTabAttrs;
    /**
     * Holds -1 until scrolling first comes to rest, then the page shown at that moment.
     */
    protected int                      mLastTab = -1;
    private View                        mViewWorking;
    private View                        mViewFinish;
    private View                        mViewCancel;
    private View                        mViewMiss;
    private Context 				       mContext;

    public TabsViewpager(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }
    
    public TabsViewpager(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        initView(context);
    }

    public TabsViewpager(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        mContext = context;
        initView(context);
    }
    
    
    void initView(Context context){ 
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Inflating with this as the root adds the layout's children to this view, which lets the
    	// later findViewById find the indicator.
    	View view = inflater.inflate(R.layout.orderlist_pager, this);
        mViewPager = (ViewPager)view.findViewById(R.id.viewpager_content);
    	//创建相应的view
        mListViews = new ArrayList<View>();  
        //标签字符串
        mTabAttrs = new ArrayList<TabAttr>();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // Tab entries must stay in the same order as the pages added to mListViews: working,
        // finish, cancel, miss.
        mTabAttrs.add(new TabAttr(0,mContext.getString(R.string.order_working),0));
        mTabAttrs.add(new TabAttr(1,mContext.getString(R.string.order_finish),1));
        mTabAttrs.add(new TabAttr(2,mContext.getString(R.string.order_cancel),2));
        mTabAttrs.add(new TabAttr(3,mContext.getString(R.string.order_miss),3));
        
        // Each page is its own inflation of the same layout, so the four pages are separate view
        // trees.
        mViewWorking = mInflater.inflate(R.layout.tabview_working, null);
        mViewFinish = mInflater.inflate(R.layout.tabview_working, null);
        mViewCancel = mInflater.inflate(R.layout.tabview_working, null);
        mViewMiss = mInflater.inflate(R.layout.tabview_working, null);
        
        mListViews.add(mViewWorking);
        mListViews.add(mViewFinish);
        mListViews.add(mViewCancel);
        mListViews.add(mViewMiss);
        
        mPagerAdapter = new OrderListPagerAdapter(mListViews,null);//加入适配器
        mViewPager.setAdapter(mPagerAdapter); 
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//页面切换监听
            @Override  
            public void onPageSelected(int position) {
            	mViewPager.setCurrentItem(position);
            	mIndicator.onSwitched(position);
            	mCurrentTab = position;
            }
              
            @Override  
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 
            	// Pixel offset of the scroll across all pages, e.g. width 1080, margin 0, position
            	// 1 and offset 540 give 1620.
            	int location = position * (mViewPager.getWidth() + mViewPager.getPageMargin())
                        + positionOffsetPixels;
                mIndicator.onScrolled(location);
            }
              
            @Override  
            public void onPageScrollStateChanged(int state) { 
            	// Records the settled page only when scrolling stops, not while a swipe is in
            	// progress.
            	if(state == ViewPager.SCROLL_STATE_IDLE)
            		mLastTab = mCurrentTab;
            }  
        });
        mViewPager.setCurrentItem(0);
        // The indicator is set up last with mCurrentTab, still 0, so it starts on the first tab.
        mIndicator = (TabTitleIndicator)findViewById(R.id.pagerindicator);
        mIndicator.init(mCurrentTab, mTabAttrs ,mViewPager);
    }

}
