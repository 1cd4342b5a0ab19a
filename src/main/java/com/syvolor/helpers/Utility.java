/*
 * Static helpers used across screens: e-mail and password checks, one app-wide progress dialog, a
 * test of whether a point lies in a geofence, and a lookup from server error codes to toast
 * messages. The only shared state is the progressDialog field, which showProgressDialog replaces
 * and hideProgressDialog clears. As dialog calls, those two belong on the main thread. The other
 * methods keep no state; handleErrors only shows a toast.
 */
package com.syvolor.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import com.syvolor.R;
import com.syvolor.models.GeofenceModel;
import com.syvolor.utils.ConstanstKt;

public class Utility {
    /**
     * Mean earth radius in metres. It sets the unit of the distance in checkInside, which is
     * compared with the geofence radius, so that radius must also be in metres.
     */
    private static final double EARTH_RADIUS_METERS = 6371000;

    /**
     * The one progress dialog of the app: showing a new one dismisses the old.
     */
    private static ProgressDialog progressDialog;

    /**
     * Null gives false. matches() needs the whole string to fit the pattern, so an address with
     * surrounding spaces or text fails.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 8 to 14 characters with a digit, a lower-case and an upper-case letter and a symbol, and no
     * whitespace (REGEX_PASSWORD).
     */
    public static boolean checkPassword(String password) {
        // Null gives false instead of throwing. matches() must cover the whole string, not just
        // find a part of it.
        return password != null && password.matches(ConstanstKt.REGEX_PASSWORD);
    }

    /**
     * Needs a context that can show a window, such as an Activity. cancelable decides whether the
     * user can dismiss the dialog with back.
     */
    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        // Closing any earlier dialog first keeps the single field pointing at the only visible
        // one. Without this, a replaced dialog could stay on screen with nothing left to dismiss
        // it.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // No progress value is ever set, so the dialog shows an endless spinner.
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Can be called when no dialog exists: the null and isShowing checks skip dismiss in that
     * case.
     */
    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so the static field no longer holds the
        // dialog or its context.
        progressDialog = null;
    }

    /**
     * True when the point lies within the geofence's radius (metres) of its centre, measured along
     * the earth's surface.
     */
    public static boolean checkInside(GeofenceModel geofence, double longitude, double latitude) {
        // The geofence's coordinates and radius are strings. Double.parseDouble throws
        // NumberFormatException for non-numeric text and NullPointerException for null, and
        // neither is caught here. Note the argument order: longitude comes before latitude.
        double centerLatitude = Math.toRadians(Double.parseDouble(geofence.getLatitude()));
        double centerLongitude = Math.toRadians(Double.parseDouble(geofence.getLongitude()));
        double pointLatitude = Math.toRadians(latitude);
        double pointLongitude = Math.toRadians(longitude);
        // Haversine term for the two points. Example: centre (0, 0) and point latitude 0.001,
        // longitude 0 give a difference of about 1.745e-5 rad, so a ≈ 7.6e-11, sqrt(a) ≈ 8.73e-6
        // and the distance is about 111.2 m.
        double a = Math.pow(Math.sin((pointLatitude - centerLatitude) / 2), 2)
                + Math.cos(centerLatitude) * Math.cos(pointLatitude) * Math.pow(Math.sin((pointLongitude - centerLongitude) / 2), 2);
        // Rounding can push sqrt(a) slightly above 1 for nearly opposite points. The clamp keeps
        // asin from returning NaN, which would compare false and put such points outside.
        double distance = 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
        // Inclusive: a point exactly on the radius counts as inside.
        return distance <= Double.parseDouble(geofence.getRadius());
    }

    /**
     * Shows, as a toast, the message for a server error code (see Errors).
     */
    public static void handleErrors(Context context, String errorId) {
        // Any code that errorMessage does not know still shows a generic message.
        Toast.makeText(context, errorMessage(errorId), Toast.LENGTH_LONG).show();
    }

    /**
     * Calls equals on each constant, so a null errorId matches none and falls through. The first
     * matching constant wins, and an unlisted code gives error_code_unknown.
     */
    private static int errorMessage(String errorId) {
        if (Errors.ERROR_ON_DATABASE.equals(errorId)) return R.string.error_code_database;
        if (Errors.ERROR_ON_PARAMS.equals(errorId)) return R.string.error_code_params;
        if (Errors.ERROR_ON_AUTHENTIFICATION.equals(errorId)) return R.string.error_code_authentication;
        if (Errors.ERROR_MAIL_NOT_REGISTERED.equals(errorId)) return R.string.error_code_mail_not_registered;
        if (Errors.ERROR_MAIL_PASSWORD_MISMATCH.equals(errorId)) return R.string.error_code_mail_password_mismatch;
        if (Errors.ERROR_ACCOUNT_NOT_VERIFIED.equals(errorId)) return R.string.error_code_account_not_verified;
        if (Errors.ERROR_ON_ALREADY_VERIFIED_ACCOUNT.equals(errorId)) return R.string.error_code_account_already_verified;
        if (Errors.ERROR_ON_RESTART_PASS_CODE.equals(errorId)) return R.string.error_code_restart_pass_code;
        if (Errors.ERROR_ON_NOT_EXISTING_ID.equals(errorId)) return R.string.error_code_not_existing_id;
        if (Errors.ERROR_ACCOUNT_NOT_ACTIVE.equals(errorId)) return R.string.error_code_account_not_active;
        if (Errors.ERROR_MAIL_ALREADY_REGISTERED.equals(errorId)) return R.string.error_code_mail_already_registered;
        if (Errors.ERROR_ON_MAX_CHILD.equals(errorId)) return R.string.error_code_max_child;
        if (Errors.ERROR_MAX_DEVICE_REACHED.equals(errorId)) return R.string.error_code_max_device;
        if (Errors.ERROR_ALREADY_ACTIVE_DEVICE.equals(errorId)) return R.string.error_code_already_active_device;
        return R.string.error_code_unknown;
    }
}
