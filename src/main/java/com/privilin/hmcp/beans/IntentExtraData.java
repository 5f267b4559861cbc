package com.privilin.hmcp.beans;

/**
 * <p>启动游戏时附带的Intent数据</p>
 */
public class IntentExtraData {
}
