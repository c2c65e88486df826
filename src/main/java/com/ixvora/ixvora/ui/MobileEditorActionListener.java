/*
 * Handles the editor action on the mobile input with the same steps as the email listener. On
 * Enter or Done it copies all three inputs into CampaignLogin and checks mobile or email according
 * to validationType. It then calls showValidationError or hideKeyboardShowSpinner.
 */
package com.ixvora.ixvora.ui;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class MobileEditorActionListener implements TextView.OnEditorActionListener {

    final CampaignLogin login;

    MobileEditorActionListener(CampaignLogin campaignLogin) {
        this.login = campaignLogin;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The Enter check needs a non-null event, while IME_ACTION_DONE is accepted even when
        // keyEvent is null.
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || i == EditorInfo.IME_ACTION_DONE) {
            login.userName = login.nameInput.getText().toString();
            login.userEmail = login.emailInput.getText().toString();
            login.userMobile = login.mobileInput.getText().toString();

            // An empty name is stored as an empty string and never blocks submission.
            if (TextUtils.isEmpty(login.userName)) {
                login.userName = "";
            }

            if (login.validationType == 2) {
                // With validationType 2 the number must be non-empty, match Patterns.PHONE and
                // reach mobileDigitLimit characters; with a limit of 10, an 8-digit number fails.
                if (TextUtils.isEmpty(login.userMobile)
                        || !Patterns.PHONE.matcher(login.userMobile).matches()
                        || login.userMobile.length() < login.mobileDigitLimit) {
                    login.showValidationError();
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(login.userEmail)
                        || !Patterns.EMAIL_ADDRESS.matcher(login.userEmail).matches()) {
                    login.showValidationError();
                    return false;
                }
            }
            login.hideKeyboardShowSpinner();
        }

        // False is returned even after a valid submit, so the TextView still performs its default
        // action.
        return false;
    }
}
