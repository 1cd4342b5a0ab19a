/*
 * Receives the outcome of a payment on behalf of MainActivityParent. Success marks the user as a
 * subscriber in the memory controller and refreshes the activity's billing UI. Any error logs the
 * user out, and the error message is not used.
 */
package com.syvolor.activities.parent_activites;

import com.syvolor.controllers.ApplicationController;
import com.syvolor.utils.OnPaymentResponse;

class PaymentResponseListener implements OnPaymentResponse {

    final MainActivityParent mainActivity;

    PaymentResponseListener(MainActivityParent mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSuccessResponse() {
        ApplicationController.getInstance().getMemoryController().setIsSubscriber(true);
        this.mainActivity.handleUIGoogleBillingSubscription();
    }

    @Override
    public void onErrorResponse(final String errorMessage) {
        this.mainActivity.logout();
    }
}
