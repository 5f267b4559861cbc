/*
 * One mapped key position; a multi-point key also lists its points in pointList, each a
 * PointCoord2.
 */
package com.privilin.hmcp.beans;

import java.util.List;

/**
 * <p>按键映射坐标</p>
 */
public class PointCoord {
    public float x;
    public float y;
    public float rx;
    public float ry;
    public float sp;
    public float oX;
    public float oY;
    public int keyCode;
    public boolean isFn;
    public List<PointCoord2> pointList;
}
