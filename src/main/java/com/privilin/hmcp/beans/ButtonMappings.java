/*
 * Holds the gamepad button mapping: one PointCoord per face, shoulder and direction button, the
 * stick direction and the two track balls.
 */
package com.privilin.hmcp.beans;

/**
 * <p>手柄按键映射</p>
 */
public class ButtonMappings {
    public PointCoord buttonA;
    public PointCoord buttonB;
    public PointCoord buttonX;
    public PointCoord buttonY;
    public PointCoord buttonL1;
    public PointCoord buttonR1;
    public PointCoord buttonL2;
    public PointCoord buttonR2;
    public PointCoord buttonUp;
    public PointCoord buttonDown;
    public PointCoord buttonLeft;
    public PointCoord buttonRight;
    public PointCoord buttonDirection;
    public PointCoord trackBallL;
    public PointCoord trackBallR;
    /**
     * Unlike every other button here, this is a plain int rather than a coordinate.
     */
    public int buttonFn;
}
