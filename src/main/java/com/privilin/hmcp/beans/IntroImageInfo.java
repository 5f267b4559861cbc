package com.privilin.hmcp.beans;

/**
 * <p>引导图信息</p>
 */
public class IntroImageInfo {
}
