/*
 * Two screen orientations, landscape and portrait, with no other constant.
 */
package com.privilin.hmcp.enums;

public enum ScreenOrientation {
    LANDSCAPE, PORTRAIT
}
