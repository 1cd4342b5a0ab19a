package com.syvolor.rest_interfaces;

import com.android.volley.VolleyError;

/**
 * Callbacks of RestNetworkDAO for answers read as raw text. Both run on the main thread.
 */
public interface RestNetworkDaoObjectAltListener {
    void onNetworkDAOSuccess(String response);

    void onNetworkDAOError(VolleyError error);
}
