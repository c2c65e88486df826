/*
 * Declares a single no-argument callback, HandleDoneButtonAction, for implementers to supply.
 */
package com.ixvora.ixvora.IRInterfaces;

public interface IRCloseButtonCallbackInterface {
    void HandleDoneButtonAction();
}
