/*
 * USB vendor and product id pair of a gamepad, given at construction.
 */
package com.privilin.hmcp.beans;

/**
 * <p>手柄的USB厂商/产品id</p>
 */
public class GamePadId {
    public int vendorId;
    public int productId;

    public GamePadId(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }
}
