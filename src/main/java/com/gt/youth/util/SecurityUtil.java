/*
 * Static accessors for device and user identity: the device methods return fixed literals, and the
 * Facebook ones read the user id, name and login state from the FacebookManager singleton.
 */
package com.gt.youth.util;

import com.gt.facebook.FacebookManager;

final public class SecurityUtil {

    public static String getDeviceUUID() {
        return "DEVICE_UUID_PLACEHOLDER";
    }

    /**
     * 返回设备 token(目前为空)
     * @return
     */
    public static String getDeviceToken() {
        return "";
    }

    /**
     * 返回 Facebook userId
     * @return
     */
    public static String getFacebookId() {
        return FacebookManager.getInstance().getUserId();
    }
    
    public static String getFacebookName() {
        return FacebookManager.getInstance().getUserName();
    }
    public static boolean isLoginFB(){
    	return FacebookManager.getInstance().isLogin();
    }
}
