/*
 * One point of a multi-point key: position, key type and run time.
 */
package com.privilin.hmcp.beans;

/**
 * <p>多点按键中的一个点</p>
 */
public class PointCoord2 {
    public float x;
    public float y;
    /** 0..3. */
    public int keyType;
    /** Milliseconds. */
    public int runTime;
}
