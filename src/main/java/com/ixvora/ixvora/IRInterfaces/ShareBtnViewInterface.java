/*
 * Callback contract that hands implementers a single View through getShareBtnView.
 */
package com.ixvora.ixvora.IRInterfaces;

import android.view.View;

public interface ShareBtnViewInterface {
    void getShareBtnView(View shareButtonView);
}
