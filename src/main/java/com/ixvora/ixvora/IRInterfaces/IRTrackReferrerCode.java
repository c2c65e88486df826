/*
 * Callback contract that delivers one referrer code string to implementers.
 */
package com.ixvora.ixvora.IRInterfaces;

public interface IRTrackReferrerCode {
    void getReferrerCode(String referrerCode);
}
