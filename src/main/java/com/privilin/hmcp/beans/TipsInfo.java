package com.privilin.hmcp.beans;

/**
 * <p>提示信息</p>
 */
public class TipsInfo {
}
