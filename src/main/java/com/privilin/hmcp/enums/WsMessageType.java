/*
 * An enum with no constants; WsMessageManager.sendWsMessage takes it and only writes it to the
 * log.
 */
package com.privilin.hmcp.enums;

public enum WsMessageType {
}
