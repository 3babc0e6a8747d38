/*
 * Supplies banner pages to a ViewPager through RecyclingPagerAdapter, one ImageView per
 * HomeMessageItem, with the photo loaded by GlideRequestUtil. Each view stores the item's url in
 * its tag, and a click passes that url to the ItemClickCallBack given at construction. With
 * infinite looping switched on, getCount reports Integer.MAX_VALUE and getPosition folds pager
 * positions back onto the list.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblanix.tasker.common.ListUtils;
import com.oblanix.tasker.network.Entity.HomeMessageItem;
import com.oblanix.tasker.network.GlideRequestUtil;
import com.jakewharton.salvage.RecyclingPagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private Context mContext;
    private List<HomeMessageItem> imageIdList;
    /**
     * Item count captured once in the constructor; getPosition divides by this stored value, not
     * by the list's current size.
     */
    private int size;
    private boolean isInfiniteLoop;
    private ItemClickCallBack callback;

    public ImagePagerAdapter(Context context, List<HomeMessageItem> imageIdList, ItemClickCallBack callback) {
        this.mContext = context;
        this.imageIdList = imageIdList;
        size = ListUtils.getSize(imageIdList);
        this.callback = callback;
        isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(imageIdList);
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // Maps a pager position onto the list. For example, with 3 items, position 7 gives 7 % 3 =
        // 1.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {

        int realPosition = getPosition(position);
        // A new ImageView is created on every call; the reused view argument is not used.
        final ImageView item = new ImageView(mContext);
        GlideRequestUtil.imageLoadUrl(mContext,imageIdList.get(realPosition).getPhoto(),item,true);
        item.setTag(imageIdList.get(realPosition).getUrl());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.adItemClick((String) view.getTag());
            }
        });

        return item;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    /**
     * banner位接口
     */
    public interface ItemClickCallBack {
        /**
         * banner的跳转url
         *
         * @param url
         */
        void adItemClick(String url);
    }
}
