/*
 * Result of a control request, carrying only the package name.
 */
package com.privilin.hmcp.beans;

/**
 * <p>控制权请求结果</p>
 */
public class ContronResult {
    public String pkgName;
}
