/*
 * Passes payment results to LoginActivity. A success opens the activity's payment confirmation,
 * whose OK repeats the login. An error shows the given message in a dialog that cannot be
 * cancelled and whose single OK button only dismisses it.
 */
package com.syvolor.activities.global_activities;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.syvolor.R;
import com.syvolor.utils.OnPaymentResponse;

class PaymentResponseHandler implements OnPaymentResponse {
    /**
     * Every dialog is built on this activity, so it needs a live window when a callback arrives.
     */
    final LoginActivity activity;

    PaymentResponseHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessResponse() {
        activity.showSuccessPaymentDialog();
    }

    @Override
    public void onErrorResponse(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.info));

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.ok), (dialogInterface, which) -> {

            dialogInterface.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // The buttons exist only after show, which is why their caps setting is changed here.
        Button btN = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btN.setAllCaps(false);
        Button btP = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btP.setAllCaps(false);
        Button btNu = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        btNu.setAllCaps(false);
    }
}
