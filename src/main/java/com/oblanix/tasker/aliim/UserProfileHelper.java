/*
 * Supplies display names and avatars to the IM kit through a contact profile callback.
 * initProfileCallback installs the callback on the current kit's contact service. The callback
 * answers only for user ids starting with "t_", giving the assistant name and the current app
 * user's avatar. It does nothing while LoginHelper has no kit, which is why LoginHelper calls it
 * right after initIMKit.
 */
package com.oblanix.tasker.aliim;

import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ImageUtils;

import java.util.HashMap;
import java.util.Map;

public class UserProfileHelper {
    private static boolean enableUserProfile = true;

    public static void initProfileCallback() {
        final YWIMKit imKit = LoginHelper.getInstance().getIMKit();
        if (enableUserProfile && null != imKit) {
            IYWContactService contactManager = imKit.getIMCore()
                    .getContactService();
            contactManager
                    .setContactProfileCallback(new IYWContactProfileCallback() {
                        @Override
                        public Intent onShowProfileActivity(String userId) {
                            return null;
                        }

                        @Override
                        public IYWContact onFetchContactInfo(String userid) {
                            UserInfo info = null;
                            try {
                                info = modifyUserInfo(userid);
                            } catch (Exception e) {

                            }
                            return info;
                        }
                    });
        }
    }

    private static Map<String, UserInfo> mUserInfo = new HashMap<String, UserInfo>();

    /**
     * 为以t_开头的用户id提供助手昵称和头像
     * @param userid
     * @return
     */
    private static UserInfo modifyUserInfo(String userid) {
        // Each matching id gets a new UserInfo stored in mUserInfo, replacing any earlier entry;
        // the avatar URL is requested at size "100".
        if (null != userid && userid.startsWith("t_")) {
            UserInfo info = null;
            String avar = KMApplication.getInstance().getUserInfo().getUserAvatar();
            info = new UserInfo(KMApplication.getInstance().getString(R.string.service_name_assistant),ImageUtils.getScaleImageUrl(KMApplication.getInstance(), avar, "100"));
            mUserInfo.put(userid, info);
            return info;
        }
        return null;
    }
    
    /**
     * Only the nickname and avatar are filled in; getAppKey and getUserId return null.
     */
    private static class UserInfo implements IYWContact {
        private String mUserNick;
        private String mAvatarPath;
        private int mLocalResId;

        /**
         * 当存在用户自定义头像的时候使用
         * @param userNick
         * @param avatarPath
         */
        public UserInfo(String userNick, String avatarPath) {
            this.mUserNick = userNick;
            this.mAvatarPath = avatarPath;
        }

        /**
         * 当使用默认头像时候，使用此常量(存在本地)
         * @param userNick
         * @param localResId
         */
        public UserInfo(String userNick, int localResId) {
            this.mUserNick = userNick;
            this.mLocalResId = localResId;
        }
        

        @Override
        public String getAppKey() {
            return null;
        }

        @Override
        public String getAvatarPath() {
             // A nonzero local resource id wins and is returned as its decimal string, so 42 gives
             // "42"; otherwise the avatar path is returned, which is null for an instance made
             // with the resource-id constructor and an id of 0.
             if (mLocalResId != 0) {
                 return "" + mLocalResId;
             }
             return mAvatarPath;
        }

        @Override
        public String getShowName() {
            return mUserNick;
        }

        @Override
        public String getUserId() {
            return null;
        }

    }

}
