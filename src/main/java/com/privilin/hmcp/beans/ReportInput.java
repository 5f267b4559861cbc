/*
 * Report carrying the input URL, set once through the constructor.
 */
package com.privilin.hmcp.beans;

/**
 * <p>输入地址上报</p>
 */
public class ReportInput {
    public String inputUrl;

    public ReportInput(String inputUrl) {
        this.inputUrl = inputUrl;
    }
}
