/*
 * Minimal view of a ws server message, parsing only its type.
 */
package com.privilin.hmcp.beans;

/**
 * <p>ws server消息，只读取type</p>
 */
public class WsUploadDownloadBean {
    public String type;
}
