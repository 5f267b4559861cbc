/*
 * Three states of the living capability: not yet known, supported or unsupported.
 */
package com.privilin.hmcp.enums;

public enum ELivingCapabilityStatus {
    UNKNOWN, SUPPORTED, UNSUPPORTED
}
