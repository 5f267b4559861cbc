/*
 * Report carrying just the ws server address given at construction.
 */
package com.privilin.hmcp.beans;

/**
 * <p>ws server地址上报</p>
 */
public class ReportScreenUrl {
    public String screenUrl;

    public ReportScreenUrl(String screenUrl) {
        this.screenUrl = screenUrl;
    }
}
