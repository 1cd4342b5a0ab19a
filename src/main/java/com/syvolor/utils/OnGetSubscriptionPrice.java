/*
 * Callback receiving the subscription's formatted price once the billing query succeeds.
 */
package com.syvolor.utils;

public interface OnGetSubscriptionPrice {
    void getPrice(String price);
}
