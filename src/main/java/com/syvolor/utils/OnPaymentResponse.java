/*
 * Callback for a subscription purchase outcome: success, or an error message.
 */
package com.syvolor.utils;

public interface OnPaymentResponse {

    void onSuccessResponse();

    void onErrorResponse(String message);
}
