package com.syvolor.rest_interfaces;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks of RestNetworkDAO for answers read as a JSON object. Both run on the main thread.
 */
public interface RestNetworkDaoObjectListener {
    void onNetworkDAOSuccess(JSONObject response) throws JSONException;

    void onNetworkDAOError(VolleyError error);
}
