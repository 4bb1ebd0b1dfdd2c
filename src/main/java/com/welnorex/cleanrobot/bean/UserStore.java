package com.welnorex.cleanrobot.bean;

import android.content.Context;
import android.text.TextUtils;

import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

/**
 * The logged-in user: made current in AppCache and kept in the preferences.
 */
public class UserStore {
    private static final UserStore INSTANCE = new UserStore();
    private User user;

    public static UserStore getInstance() {
        return INSTANCE;
    }

    /** Makes user current; its uid and session go to AppCache for NativeCaller.SetUserInfo. */
    public void changeUser(User user) {
        this.user = user;
        AppCache.uid = user.getUid();
        AppCache.sessionId = user.getSessionid();
    }

    /** Stores user_info/uid and, when the login info has one, appConfigue/email. */
    public void saveUser(Context context, User user) {
        SharedPreferenceUtil.saveToCache(context, "user_info", "uid", user.getUid());
        if (!TextUtils.isEmpty(user.getEmail())) {
            SharedPreferenceUtil.saveToCache(context, "appConfigue", "email", user.getEmail());
        }
    }

    /** The login reply's info (also cached as user_info/user); the field names are the JSON keys. */
    public static class User {
        private int uid;
        private String sessionid;
        private String email;

        public int getUid() {
            return uid;
        }

        public String getSessionid() {
            return sessionid;
        }

        public String getEmail() {
            return email;
        }
    }
}
