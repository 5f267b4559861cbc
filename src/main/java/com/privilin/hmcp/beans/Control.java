/*
 * Parameters of a control request: session, pin code, key, client location and network flags.
 */
package com.privilin.hmcp.beans;

/**
 * <p>控制权请求参数</p>
 */
public class Control {
    public String cid;
    public String pinCode;
    public String accessKeyID;
    public String clientISP;
    public String clientProvince;
    public String clientCity;
    public boolean isIPV6;
    public boolean cameraOpenPermissionCheck;
}
