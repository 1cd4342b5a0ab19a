package com.syvolor.controllers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.helpers.ActivityRecognitionHelper;
import com.syvolor.utils.Logger;

/**
 * The application: owns the stored state (MemoryController) and the one Volley queue every
 * request goes through.
 */
public class ApplicationController extends Application {
    private static ApplicationController instance;

    private final Logger logger = Logger.withTag(getClass().getSimpleName());
    private MemoryController memoryController;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        memoryController = new MemoryController(this);
    }

    /**
     * Null only before the application is created.
     */
    public static ApplicationController getInstance() {
        return instance;
    }

    public MemoryController getMemoryController() {
        return memoryController;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Queues the request under the tag that cancelPendingRequests takes.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * Cancels the queued and running requests with this tag (the URL they were made with); their
     * callbacks are then never called.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Forgets everything stored on this phone, the parent's and the child device's state alike.
     */
    public static void logout() {
        instance.memoryController.restartMemory();
    }

    /**
     * Forgets the parent's account: the parent models, the token, the PIN and the children. A child
     * device registration on this phone stays.
     */
    public static void logoutParent() {
        MemoryController memory = instance.memoryController;
        memory.saveParentModel(null);
        memory.saveParentModelTemp(null);
        memory.saveParentModelPerm(null);
        memory.setAccessToken("");
        memory.setPassCode(null);
        memory.saveChildsList(null);
        memory.setSelectedChild(null);
        memory.saveDeviceList(null);
    }

    /**
     * Activity updates come from Google Play services, which this build does not carry, and nothing
     * in the app receives ActivityRecognitionHelper.BROADCAST_ACTION; so this only logs whether the
     * permission the updates need is held.
     */
    public void initializeActivityRecognition() {
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
        logger.log("activity recognition every " + ActivityRecognitionHelper.DETECTION_INTERVAL_IN_MILLISECONDS
                + " ms, permission " + (granted ? "granted" : "missing"));
    }

    /**
     * True when a parent is logged in. Otherwise the screen, which needs one, is closed and the
     * start screen opens in its place.
     */
    public boolean checkParentModel(Activity activity) {
        if (memoryController.getParentModel() != null) {
            return true;
        }
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return false;
    }
}
