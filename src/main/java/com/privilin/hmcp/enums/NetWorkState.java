/*
 * Network state given to HmcpPlayerListener.onNetworkChanged: Wi-Fi, another network, or none.
 */
package com.privilin.hmcp.enums;

public enum NetWorkState {
    ISWIFI, NOTWIFI, NO_NETWORK
}
