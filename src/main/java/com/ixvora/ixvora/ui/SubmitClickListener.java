/*
 * Validates the login form when Submit is pressed. On success it hides the keyboard and shows the
 * spinner; on failure it shows the validation error and stops. Validation type 2 checks the mobile
 * number, any other type checks the email, and the name is stored but never validated.
 */
package com.ixvora.ixvora.ui;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

/**
 * Click-listener for the Submit Button in CampaignLogin Activity
 */
class SubmitClickListener implements View.OnClickListener {

    final SetupClickListenersTask holder;

    SubmitClickListener(SetupClickListenersTask task) {
        holder = task;
    }

    @Override
    public void onClick(View view) {
        holder.task.login.userName = holder.task.login.nameInput.getText().toString();
        holder.task.login.userEmail = holder.task.login.emailInput.getText().toString();
        holder.task.login.userMobile = holder.task.login.mobileInput.getText().toString();

        if (TextUtils.isEmpty(holder.task.login.userName))
            holder.task.login.userName = "";

        if (holder.task.login.validationType == 2) {
            // The length check counts every character, including + and spaces, against
            // mobileDigitLimit; with a limit of 10, "98765" fails at 5 characters even though it
            // matches the phone pattern.
            if (TextUtils.isEmpty(holder.task.login.userMobile) ||
                    !Patterns.PHONE.matcher(holder.task.login.userMobile).matches() ||
                    holder.task.login.userMobile.length() < holder.task.login.mobileDigitLimit) {

                holder.task.login.showValidationError();
                return;
            }
        } else {
            if (TextUtils.isEmpty(holder.task.login.userEmail) ||
                    (!Patterns.EMAIL_ADDRESS.matcher(holder.task.login.userEmail).matches())) {

                holder.task.login.showValidationError();
                return;
            }
        }
        holder.task.login.hideKeyboardShowSpinner();
    }
}
