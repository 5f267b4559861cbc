/*
 * Message kinds; the only constant declared is PAY_TYPE.
 */
package com.privilin.hmcp.enums;

public enum MessageType {
    PAY_TYPE
}
