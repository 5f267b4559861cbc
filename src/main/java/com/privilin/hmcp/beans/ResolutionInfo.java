/*
 * One resolution tier: id, name, bit rates, default flag, size and an int frame rate.
 */
package com.privilin.hmcp.beans;

/**
 * <p>分辨率档位</p>
 */
public class ResolutionInfo {
    public String id;
    public String name;
    public String bitRate;
    public String peakBitRate;
    /** "1" marks the default choice. */
    public String defaultChoice;
    /** "WxH". */
    public String resolution;
    public int frameRate;
}
