/*
 * Stand-in for the IM SDK's RongIM (no registry serves the SDK): only the members this app calls.
 * It keeps the connection and a user-info cache in this process, and opens a conversation the way
 * the SDK does, with an intent to rong://<package>/conversation/private?targetId=...&title=...
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

    public interface UserInfoProvider {
        /** the user's info, or null while it is fetched; the fetch ends with refreshUserInfoCache */
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM instance = new RongIM();

    private static UserInfoProvider userInfoProvider;

    private static String currentUserId;

    private final Map<String, UserInfo> userInfoCache = new HashMap<>();

    public static void init(Context context) {
        instance.userInfoCache.clear();
    }

    /**
     * A token the API server issued reads "userId@secret": a blank one is refused, any other
     * connects as the user it stands for.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.trim().isEmpty()) {
            callback.onTokenIncorrect();
            return;
        }
        currentUserId = token.contains("@") ? token.substring(0, token.indexOf('@')) : token;
        callback.onSuccess(currentUserId);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public static RongIM getInstance() {
        return instance;
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        if (!userInfoCache.containsKey(targetUserId) && userInfoProvider != null) {
            UserInfo info = userInfoProvider.getUserInfo(targetUserId);
            if (info != null) {
                refreshUserInfoCache(info);
            }
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetUserId)
                .appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public UserInfo getUserInfoFromCache(String userId) {
        return userInfoCache.get(userId);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void disconnect() {
        currentUserId = null;
    }
}
