/*
 * User id and token of the integrating app; toString prints both fields.
 */
package com.privilin.hmcp.beans;

/**
 * <p>接入方用户信息</p>
 */
public class UserInfo {
    public String userId;
    public String userToken;

    @Override
    public String toString() {
        return "UserInfo{userId='" + userId + "', userToken='" + userToken + "'}";
    }
}
