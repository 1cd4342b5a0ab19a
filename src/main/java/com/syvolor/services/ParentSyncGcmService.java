/*
 * Runs as a scheduled GCM Network Manager task that logs the stored parent in again, rebuilds the
 * parent, child and device models from the login response, and then pulls each child's latest
 * locations and geofences. When a parent is stored, onRunTask first sends any pending subscription
 * token and then calls sendLoginParams. The login success callback saves the models, compares
 * devices with the stored device list to raise inactivity alerts, broadcasts SYNC_RESULT and calls
 * fetchLocation. fetchLocation's callback loads each child's geofences into the geofenceModelList
 * field, then hands each device's newest location to notifyParent, which raises enter and exit
 * notifications and reports them to the server. Per-device geofence statuses live in a static list
 * that is kept in step with the memory controller. A 403 or 401 login error, or a false
 * expired_period, logs the parent out and opens the welcome screen.
 */
package com.syvolor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.activities.parent_activites.HandleChildActivationActivity;
import com.syvolor.activities.parent_activites.MainActivityParent;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.controllers.MemoryController;
import com.syvolor.helpers.DateHelper;
import com.syvolor.helpers.GlobalConstants;
import com.syvolor.helpers.Utility;
import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.models.GeofenceModel;
import com.syvolor.models.GeofenceNotify;
import com.syvolor.models.LocationModel;
import com.syvolor.models.ParentModel;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.syvolor.utils.InfoDialog;
import com.syvolor.utils.Logger;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The work starts in onRunTask and continues in the RestNetworkDAO listener callbacks created by
 * each request method. The fields below carry state between those callbacks.
 */
public class ParentSyncGcmService extends GcmTaskService {
    private final Logger logger = Logger.withTag(getClass().getSimpleName());
    /**
     * Local broadcast action sent after a successful login sync. Its childId extra is always 1.
     */
    public static final String SYNC_RESULT = "com.syvolor.services.ParentSyncGcmService.REQUEST_PROCESSED";
    public static final String FROM_NOTIFICATION = "from_notification";

    int PRIVATE_MODE = 0;
    /**
     * Static, so every instance of the service shares these preferences. They are assigned in
     * onCreate.
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    private static final String PREF_NAME = "parental_c_pref7r73&h";
    /**
     * Read from ApplicationController when the service is constructed, so the application
     * controller must already exist at that point.
     */
    MemoryController memoryController = ApplicationController.getInstance().getMemoryController();
    /**
     * Assigned only in onRunTask, and only when the application base context is non-null. While it
     * stays null, no SYNC_RESULT broadcast is sent.
     */
    LocalBroadcastManager syncBroadcastManager;
    /**
     * fetchGeofences refills this list for each child and checkGeofences reads it, so it holds the
     * geofences of the child whose devices are being checked.
     */
    List<GeofenceModel> geofenceModelList = new ArrayList<>();
    /**
     * Static, so it outlives a single task run. It is reloaded from the memory controller in
     * onCreate and onRunTask, and each entry holds the last notified status for one combined
     * geofence and device id.
     */
    private static ArrayList<GeofenceNotify> geofenceNotifyList = new ArrayList<>();

    /**
     * Cleared at the start of each successful login and filled with every device from the
     * response. checkIsDevicesActive compares it with the stored devices.
     */
    List<DeviceModel> allDeviceList = new ArrayList<>();

    @Override
    public int onRunTask(TaskParams taskParams) {
        logger.log("parent sync servise started");
        // Without a stored parent nothing is synced, because the login request reads the stored
        // email and password.
        if (memoryController.getParentModel() != null) {
            if (ApplicationController.getInstance() != null) {
                // The token is sent before the login. A successful response clears it, so later
                // runs send it only while an earlier attempt has not yet succeeded.
                if (!ApplicationController.getInstance().getMemoryController().getSubscriptionToken().equals("")) {
                    sendPurchasesToken(ApplicationController.getInstance().getMemoryController().getSubscriptionToken());
                }
                // The broadcast manager is set up before the login request so that the success
                // callback can announce the result.
                if (ApplicationController.getInstance().getBaseContext() != null) {
                    syncBroadcastManager = LocalBroadcastManager.getInstance(ApplicationController.getInstance().getBaseContext());
                }
            }
            // The task returns RESULT_SUCCESS whatever these requests lead to, so the scheduler
            // does not retry on a failed sync.
            sendLoginParams();
        }
        // Replaces the static status list with the copy held by the memory controller on every
        // run, even when no parent is stored.
        geofenceNotifyList = ApplicationController.getInstance().getMemoryController().getGeofanceNotifyList();

        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void onCreate() {
        // PRIVATE_MODE is 0, the value of Context.MODE_PRIVATE. The preferences and their editor
        // are opened before super.onCreate runs.
        sharedPreferences = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sharedPreferences.edit();
        geofenceNotifyList = ApplicationController.getInstance().getMemoryController().getGeofanceNotifyList();
        super.onCreate();
    }

    /**
     * Posts the stored credentials for a fresh login. The success callback rebuilds the models and
     * chains into checkIsDevicesActive and fetchLocation. The caller must make sure a parent model
     * is stored, because the request map reads its email and password.
     */
    public void sendLoginParams() {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOError(VolleyError error) {
                logger.withCause(error);
                try {
                    // A 403 shows the server message, or a fallback text when there is none. It
                    // then logs the parent out and opens the welcome screen in a new task, which
                    // is needed when starting an activity from a service context.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                        if (error.getMessage() != null) {
                            ExtensionsKt.showAlertDialog(new InfoDialog(getApplicationContext()), error.getMessage(), getApplicationContext());
                        } else {
                            ExtensionsKt.showAlertDialog(new InfoDialog(getApplicationContext()), getString(R.string.user_suspened), getApplicationContext());
                        }
                        ApplicationController.logoutParent();
                        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                        intent.putExtra("DEACTIVATED", "DEACTIVATED_PARENT_403");
                        intent.putExtra("DEACTIVATED_PARENT_MESSAGE", getString(R.string.user_suspened));
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        ApplicationController.logout();
                        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                        intent.putExtra("DEACTIVATED", "DEACTIVATED_PARENT_401");
                        intent.putExtra("DEACTIVATED_PARENT_MESSAGE", getString(R.string.user_suspened));
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }

                } catch (Exception e) {
                    logger.withCause(e);
                }

            }

            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
                // Clearing first keeps devices from an earlier run out of this run's comparison.
                allDeviceList.clear();
                try {
                    // Read in its own try block, so a missing fire_notification key skips only the
                    // payment check and the models are still rebuilt.
                    boolean fireNotification = jsonObject.getBoolean("fire_notification");
                    ApplicationController.getInstance().getMemoryController().setIsAccountExpiring(fireNotification);
                    checkPaymentNotification(fireNotification);
                } catch (JSONException e) {
                    logger.withCause(e);
                }

                try {
                    // The token is stored with the Bearer prefix already in place, in the form
                    // used as an HTTP Authorization value.
                    ApplicationController.getInstance().getMemoryController().setAccessToken("Bearer " + jsonObject.getString("token"));

                    ParentModel parentModel = new ParentModel();
                    parentModel.setParentId(jsonObject.getString("id"));
                    parentModel.setName(jsonObject.getString("name"));
                    parentModel.setSurname(jsonObject.getString("surname"));
                    // Email and password are copied from the stored model, not from the response,
                    // so the next run can log in with the same credentials.
                    parentModel.setEmail(ApplicationController.getInstance().getMemoryController().getParentModel().getEmail());
                    parentModel.setPassword(ApplicationController.getInstance().getMemoryController().getParentModel().getPassword());
                    // Set only when the key is present and not null. Otherwise the model keeps its
                    // default.
                    if (!jsonObject.isNull("is_started_charging")) {
                        parentModel.setIsStartedCharging(jsonObject.getInt("is_started_charging"));
                    }
                    // Saved as the temporary parent before the children are parsed, so it is
                    // stored even if the children parsing throws.
                    ApplicationController.getInstance().getMemoryController().saveParentModelTemp(parentModel);

                    JSONArray childList = jsonObject.getJSONArray("children");
                    // With no children, the stored parent is captured, the session is logged out
                    // and that parent is saved again as temp and perm. The activation screen then
                    // opens and the method returns without broadcasting or fetching locations.
                    if (childList.length() == 0) {
                        ApplicationController.getInstance().getMemoryController().saveChildsList(null);
                        ParentModel parentModelLast = ApplicationController.getInstance().getMemoryController().getParentModel();
                        ApplicationController.logoutParent();
                        ApplicationController.getInstance().getMemoryController().saveParentModelTemp(parentModelLast);
                        ApplicationController.getInstance().getMemoryController().saveParentModelPerm(parentModelLast);
                        startHandleActivationActivityScreen();
                        return;
                    }
                    // stays true only if no child has any device
                    boolean areAllDevicesEmpty = true;
                    ArrayList<ChildModel> arrayList = new ArrayList<>();
                    for (int i = 0; i < childList.length(); i++) {
                        JSONObject jsonObject1 = childList.getJSONObject(i);
                        ChildModel childModel = new ChildModel();
                        childModel.setName(jsonObject1.getString("name"));
                        // Children take the parent's surname from the response.
                        childModel.setSurname(parentModel.getSurname());
                        childModel.setChildId(jsonObject1.getString("id"));
                        childModel.setParentId(jsonObject1.getString("parent_id"));

                        JSONArray jsonArrayDevices = jsonObject1.getJSONArray("devices");
                        if (jsonArrayDevices.length() > 0) {
                            areAllDevicesEmpty = false;
                            List<DeviceModel> deviceModelList = new ArrayList<>();
                            for (int c = 0; c < jsonArrayDevices.length(); c++) {
                                JSONObject jsonObjectDevice = jsonArrayDevices.getJSONObject(c);
                                DeviceModel deviceModel = new DeviceModel();
                                // The child id text is parsed as an int. A non-numeric id throws
                                // NumberFormatException, which passes through this callback
                                // because only JSONException is caught.
                                deviceModel.setChildId(Integer.parseInt(childModel.getChildId()));
                                deviceModel.setName(jsonObjectDevice.getString("name"));
                                deviceModel.setDeviceId(jsonObjectDevice.getInt("id"));
                                deviceModel.setBatteryStatus(jsonObjectDevice.getString("battery_status"));
                                // The device's own timezone is used when both values are present.
                                // A bare last_sync falls back to the phone's current zone, and a
                                // missing last_sync leaves the date unset.
                                if (!jsonObjectDevice.isNull("last_sync") && !jsonObjectDevice.isNull("timezone")) {
                                    deviceModel.setSynchronizationDate(jsonObjectDevice.getString("last_sync"), jsonObjectDevice.getString("timezone"));
                                } else if (!jsonObjectDevice.isNull("last_sync")) {
                                    deviceModel.setSynchronizationDate(jsonObjectDevice.getString("last_sync"), DateHelper.getCurrentTimeZoneId());
                                }
                                if (!jsonObjectDevice.isNull("location_sensor")) {
                                    deviceModel.setLocationStatus(jsonObjectDevice.getInt("location_sensor"));
                                }
                                if (!jsonObjectDevice.isNull("security_status")) {
                                    deviceModel.setSecurtyStatus(jsonObjectDevice.getBoolean("security_status"));
                                }
                                deviceModelList.add(deviceModel);
                                // Each device also goes into the flat list so that
                                // checkIsDevicesActive can match devices by id across all
                                // children.
                                allDeviceList.add(deviceModel);
                            }
                            childModel.setDeviceModelList(deviceModelList);
                        }
                        arrayList.add(childModel);
                    }
                    // Runs before the models are saved and works only on allDeviceList, which is
                    // complete at this point.
                    checkIsDevicesActive();
                    parentModel.setChildModelList(arrayList);
                    ApplicationController.getInstance().getMemoryController().saveParentModel(parentModel);
                    ApplicationController.getInstance().getMemoryController().saveChildsList(arrayList);
                    // Children exist but none has a device. The logout and activation path is the
                    // same as for no children, but there is no return here, so the broadcast and
                    // fetchLocation still run afterwards.
                    if (areAllDevicesEmpty) {
                        ApplicationController.getInstance().getMemoryController().saveChildsList(null);
                        ParentModel parentModelLast = ApplicationController.getInstance().getMemoryController().getParentModel();
                        ApplicationController.logoutParent();
                        ApplicationController.getInstance().getMemoryController().saveParentModelTemp(parentModelLast);
                        ApplicationController.getInstance().getMemoryController().saveParentModelPerm(parentModelLast);
                        startHandleActivationActivityScreen();
                    }
                    if (syncBroadcastManager != null) {
                        Intent intent = new Intent(SYNC_RESULT);
                        intent.putExtra("childId", 1);
                        syncBroadcastManager.sendBroadcast(intent);
                    }
                    // fetchLocation iterates the child list that the memory controller holds at
                    // this point.
                    fetchLocation();
                } catch (JSONException e) {
                    logger.withCause(e);
                }

            }
        });

        HashMap<String, String> map = new HashMap<>();
        map.put("email", ApplicationController.getInstance().getMemoryController().getParentModel().getEmail());
        map.put("password", ApplicationController.getInstance().getMemoryController().getParentModel().getPassword());

        // Sent through getJsonObjectNA, while every other request in this class uses
        // getJsonObject.
        restNetworkDAO.getJsonObjectNA("https://sync.example:8030/api/login", map);
    }

    /**
     * Reconciles the freshly synced devices with the stored device list, refreshes their sync
     * dates, raises inactivity notifications and saves the result. The stored entries keep their
     * fire-notification flag between runs.
     */
    private void checkIsDevicesActive() {
        ArrayList<DeviceModel> memoryDeviceModelList;
        // First run, or an empty store: the fresh list becomes the stored list and each device is
        // armed to notify. Here the memory list is the same object as allDeviceList.
        if (memoryController.getDeviceList().isEmpty()) {
            memoryController.saveDeviceList((ArrayList<DeviceModel>) allDeviceList);
            memoryDeviceModelList = (ArrayList<DeviceModel>) allDeviceList;
            for (DeviceModel model : memoryDeviceModelList) {
                model.setFireInactiveNotification(true);
            }
        } else {
            memoryDeviceModelList = (ArrayList<DeviceModel>) memoryController.getDeviceList();
        }

        //check memory devices and compare it with API devices
        ArrayList<DeviceModel> memoryListFiltered = new ArrayList<>();
        // Keeps the stored entries whose id appears in the fresh list, in fresh-list order. For
        // example, fresh ids 2, 3 and 4 against stored ids 1, 2 and 3 keep stored 2 and 3. Device
        // 1 is dropped and device 4 is not added.
        for (DeviceModel deviceFromSync : allDeviceList) {
            for (DeviceModel deviceInMemory : memoryDeviceModelList) {
                if (deviceInMemory.getDeviceId() == deviceFromSync.getDeviceId()) {
                    memoryListFiltered.add(deviceInMemory);
                }
            }
        }

        DeviceModel deviceFromAllListModel;
        // Copies each fresh sync date onto the matching stored entry, passing a fixed zone id
        // instead of the device's timezone.
        for (int i = 0; i < allDeviceList.size(); i++) {
            deviceFromAllListModel = allDeviceList.get(i);
            for (int j = 0; j < memoryListFiltered.size(); j++) {
                DeviceModel deviceInMemoryModel = memoryListFiltered.get(j);
                if (deviceFromAllListModel.getDeviceId() == deviceInMemoryModel.getDeviceId()) {
                    deviceInMemoryModel.setSynchronizationDate(deviceFromAllListModel.getSynchronizationDate(), "Europe/Belgrade");
                }
            }
        }
        // Each kept device may notify here. The save that follows persists any flag changes, so
        // one inactive stretch triggers only one alert.
        for (DeviceModel model : memoryListFiltered) {
            fireChildInactiveNotification(model);
        }
        memoryController.saveDeviceList(memoryListFiltered);
    }

    /**
     * Sends one location request per stored child. All responses share one callback, which parses
     * that child's geofences and devices and checks each device's newest location.
     */
    public void fetchLocation() {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOError(VolleyError error) {
            }

            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) throws JSONException {
                try {
                    // Reads only the first device of the first child for expired_period. A
                    // response without children or devices throws JSONException, which is caught,
                    // and this check is skipped.
                    JSONObject deviceObject = jsonObject.getJSONObject("data").getJSONArray("children").
                            getJSONObject(0).getJSONArray("devices").getJSONObject(0);
                    try {
                        // A missing or non-integer deactivated value turns the message flag off.
                        int deactivated = jsonObject.getInt("deactivated");
                        ApplicationController.getInstance().getMemoryController().setShowDeactivationMessage(deactivated == 1);
                    } catch (Exception e) {
                        ApplicationController.getInstance().getMemoryController().setShowDeactivationMessage(false);
                    }
                    ApplicationController.getInstance().getMemoryController().getShowDeactivationMessage();
                    // A false expired_period logs the parent out and opens the welcome screen.
                    // Parsing still continues below.
                    boolean isPeriodValid = deviceObject.getBoolean("expired_period");
                    if (!isPeriodValid) {
                        ApplicationController.logoutParent();
                        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                        intent.putExtra("DEACTIVATED", "DEACTIVATED_PARENT_401");
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } catch (JSONException e) {
                    logger.withCause(e);
                }
                // Outside the try block, so a JSONException from here on leaves
                // onNetworkDAOSuccess, whose signature declares it.
                JSONArray arrayOfChildrens = jsonObject.getJSONObject("data").getJSONArray("children");
                for (int index = 0; index < arrayOfChildrens.length(); index++) {
                    JSONObject children = arrayOfChildrens.getJSONObject(index);
                    JSONArray arrayOfDevices;
                    // Geofences are loaded before the devices, so this child's devices are checked
                    // against this child's geofences only.
                    fetchGeofences(children);
                    arrayOfDevices = children.getJSONArray("devices");
                    if (arrayOfDevices.length() != 0) {
                        for (int perDevice = 0; perDevice < arrayOfDevices.length(); perDevice++) {
                            JSONObject perDeviceObject = arrayOfDevices.getJSONObject(perDevice);
                            JSONArray locationArrayList = perDeviceObject.getJSONArray("lastLocations");
                            DeviceModel deviceModel = new DeviceModel();
                            List<LocationModel> locationArray = new ArrayList<>();

                            // A device with a null name keeps default id and child id values, but
                            // its locations are still parsed and checked.
                            if (!perDeviceObject.isNull("name")) {
                                deviceModel.setName(perDeviceObject.getString("name"));
                                deviceModel.setDeviceId(perDeviceObject.getInt("id"));
                                deviceModel.setChildId(perDeviceObject.getInt("child_id"));
                            }
                            if (locationArrayList.length() > 0) {
                                for (int perLocation = 0; perLocation < locationArrayList.length(); perLocation++) {
                                    JSONObject perLocationObject = locationArrayList.getJSONObject(perLocation);
                                    LocationModel locationModel = new LocationModel();
                                    locationModel.setLat(perLocationObject.getString("latitude"));
                                    locationModel.setLng(perLocationObject.getString("longitude"));
                                    locationModel.setTime(perLocationObject.getString("time"));
                                    // The same time string fills both time and date. The date is
                                    // what the sort below compares.
                                    locationModel.setDate(perLocationObject.getString("time"));
                                    locationArray.add(locationModel);
                                }
                            }
                            // Sorts newest first. String.compareTo is lexicographic, so the order
                            // is chronological when the strings share a fixed-width format. A pair
                            // with a null date compares as equal.
                            Collections.sort(locationArray, (o1, o2) -> {
                                if (o1.getDate() != null && o2.getDate() != null) {
                                    return o2.getDate().compareTo(o1.getDate());
                                }
                                return 0;
                            });
                            deviceModel.setLocationsList(locationArray);
                            if (!locationArray.isEmpty()) {
                                // Only the newest location is checked against the geofences.
                                checkGeofences(deviceModel.getLocationsList().get(0), deviceModel);
                            }
                        }
                    }
                }
            }
        });
        // The child list is read again on each pass. The 500 ms pause before each request blocks
        // the calling thread, so three children add about 1.5 seconds.
        for (int i = 0; i < ApplicationController.getInstance().getMemoryController().getChildList().size(); i++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                logger.withCause(e);
            }
            ChildModel child = ApplicationController.getInstance().getMemoryController().getChildList().get(i);
            // The child id text is parsed as an int for the URL. A non-numeric id throws
            // NumberFormatException here.
            restNetworkDAO.getJsonObject(Urls.generateUrlFetchLocations(Integer.parseInt(child.getChildId())));
        }
    }

    /**
     * Passes the same newest location to notifyParent once for each geofence in the field list.
     */
    public void checkGeofences(LocationModel locationModel, DeviceModel deviceModel) {
        for (int i = 0; i < geofenceModelList.size(); i++) {
            GeofenceModel model = geofenceModelList.get(i);
            if (deviceModel.getLocationsList() != null && deviceModel.getLocationsList().size() > 0) {
                notifyParent(model, locationModel, deviceModel);
            }
        }
    }

    /**
     * Clears the field before parsing. A JSONException partway through leaves the geofences parsed
     * so far, and a missing geofences key leaves the list empty.
     */
    public void fetchGeofences(JSONObject data) {
        try {
            List<GeofenceModel> geofenceModelList = new ArrayList<>();
            this.geofenceModelList.clear();
            JSONArray perGeofenceArray = data.getJSONArray("geofences");
            for (int perGeofence = 0; perGeofence < perGeofenceArray.length(); perGeofence++) {
                JSONObject perGeofenceObject = perGeofenceArray.getJSONObject(perGeofence);
                GeofenceModel geofenceModel = new GeofenceModel();
                geofenceModel.setGeofenceName(perGeofenceObject.getString("name"));
                geofenceModel.setGeofenceId(perGeofenceObject.getInt("id"));
                geofenceModel.setLatitude(perGeofenceObject.getString("latitude"));
                geofenceModel.setLongitude(perGeofenceObject.getString("longitude"));
                geofenceModel.setRadius(perGeofenceObject.getString("radius"));
                geofenceModelList.add(geofenceModel);
                this.geofenceModelList.add(geofenceModel);

            }
        } catch (JSONException e) {
            logger.withCause(e);
        }
    }

    /**
     * Decides whether this device has just entered or left one geofence. It sends a local
     * notification and a server report on a change, and updates both the persisted entered list
     * and the status list.
     */
    private void notifyParent(GeofenceModel model, LocationModel locationModel, DeviceModel deviceModel) {
        String deviceName = deviceModel.getName();
        String title = getString(R.string.geofence_notify_title);
        String title2 = getString(R.string.geofence_notify_title_2);
        // The fetched geofence's own id. The server report sends this plain geofence id, not the
        // combined key.
        int idOfGeofance = model.getGeofenceId();
        String childName = "";
        // The key joins the geofence id and the device id as decimal text. For example, geofence
        // 12 and device 345 give "12345". It is parsed back and written into this device's copy of
        // the model, so the fetched geofence keeps its own id for the child's next device and
        // later lookups in the stored lists compare on this combined value. parseInt throws
        // NumberFormatException once the joined digits exceed 2147483647.
        String geofanceKey = "" + idOfGeofance + deviceModel.getDeviceId();
        GeofenceModel fetchedModel = model;
        model = new GeofenceModel();
        model.setGeofenceName(fetchedModel.getGeofenceName());
        model.setLatitude(fetchedModel.getLatitude());
        model.setLongitude(fetchedModel.getLongitude());
        model.setRadius(fetchedModel.getRadius());
        model.setGeofenceId(Integer.parseInt(geofanceKey));

        // If several children match, the last one's name wins. With no match the name stays empty.
        for (int i = 0; i < ApplicationController.getInstance().getMemoryController().getChildList().size(); i++) {
            if (ApplicationController.getInstance().getMemoryController().getChildList().get(i).getChildId().equals(String.valueOf(deviceModel.getChildId()))) {
                childName = ApplicationController.getInstance().getMemoryController().getChildList().get(i).getName();
            }
        }

        // The geofences recorded as entered. The field keeps the fetched ones that checkGeofences
        // is looping over.
        List<GeofenceModel> geofenceModelList = new ArrayList<>();
        // Falls back to an empty list when the memory controller has nothing stored.
        if (ApplicationController.getInstance().getMemoryController().getGeofenceNotificationList() != null) {
            geofenceModelList = ApplicationController.getInstance().getMemoryController().getGeofenceNotificationList();
        }


        boolean isMemberOfArrayList = false;
        int memberIndex = -1;
        // Utility.checkInside takes longitude before latitude. parseDouble throws on non-numeric
        // coordinates, and nothing in this method catches that.
        boolean isInside = Utility.checkInside(model, Double.parseDouble(locationModel.getLng()), Double.parseDouble(locationModel.getLat()));
        // Inside means this is a possible entry, so the lookup is skipped. Outside, the combined
        // key is searched in the entered list, and the last matching index wins.
        if (isInside) {
            isMemberOfArrayList = false;
            memberIndex = -1;
        } else {
            for (int i = 0; i < geofenceModelList.size(); i++) {
                if (geofanceKey.equals(String.valueOf(geofenceModelList.get(i).getGeofenceId()))) {
                    isMemberOfArrayList = true;
                    memberIndex = i;
                }
            }
        }

        // An exit is reported when the device is outside, was recorded as entered, and its status
        // is not already 1. The entry is then removed. Trace: inside with status 0 gives an entry
        // notice and status 2; inside again does nothing; outside gives an exit notice and status
        // 1; outside again is not in the list, so nothing happens.
        if (isMemberOfArrayList) {
            if (getNotifyStatus(model) != 1) {
                // Exit notices use channel 105 and entry notices use channel 104.
                sendNotification(childName, deviceName + " " + title2 + " " + model.getGeofenceName(), deviceModel.getName(), "105");
                try {
                    addGeofenceNotification(idOfGeofance, deviceModel.getChildId(), deviceModel.getDeviceId(), GlobalConstants.GEOFENCE_STATUS_EXITED, locationModel.getTime());
                    addToGeofenceNotifyList(model, 1);
                } catch (Exception e) {
                    logger.withCause(e);
                }
                geofenceModelList.remove(memberIndex);
            }
        } else if (isInside) {
            if (getNotifyStatus(model) != 2) {
                sendNotification(childName, deviceName + " " + title + " " + model.getGeofenceName(), deviceModel.getName(), "104");
                try {
                    addGeofenceNotification(idOfGeofance, deviceModel.getChildId(), deviceModel.getDeviceId(), GlobalConstants.GEOFENCE_STATUS_ENTERED, locationModel.getTime());
                    addToGeofenceNotifyList(model, 2);
                } catch (Exception e) {
                    logger.withCause(e);
                }
                geofenceModelList.add(model);
            }
        }
        // The entered list is persisted on every call, even when it is unchanged.
        ApplicationController.getInstance().getMemoryController().saveGeofenceNotificationList(geofenceModelList);
        // Once the status list grows past 1000 entries it is deduplicated by element equality,
        // swapped in and persisted.
        if (geofenceNotifyList.size() > 1000) {
            ArrayList<GeofenceNotify> uniqueGeofenceNotifyList = removeDuplicates(geofenceNotifyList);
            geofenceNotifyList.clear();
            geofenceNotifyList = uniqueGeofenceNotifyList;
            ApplicationController.getInstance().getMemoryController().addGeofanceNotifyList(geofenceNotifyList);
        }
        if (geofenceModelList.size() > 1000) {
            List<GeofenceModel> uniqueGeofenceModelList = removeDuplicates2(geofenceModelList);
            geofenceModelList.clear();
            geofenceModelList = uniqueGeofenceModelList;
        }
    }

    /**
     * Keeps the first occurrence of each element, compared with List.contains and so with equals,
     * and preserves order. For example, [a, b, a, c] gives [a, b, c]. Each contains call scans the
     * growing result, so the cost is quadratic.
     */
    public <T> ArrayList<T> removeDuplicates(List<T> inputList) {
        ArrayList<T> uniqueList = new ArrayList<>();
        for (T currentElement : inputList) {
            if (!uniqueList.contains(currentElement)) {
                uniqueList.add(currentElement);
            }
        }
        return uniqueList;
    }

    /**
     * Same first-occurrence filter for geofence models, with each kept element cast unchecked to
     * the caller's T.
     */
    public <T> List<T> removeDuplicates2(List<GeofenceModel> inputList) {
        List<T> uniqueList = new ArrayList<T>();
        for (GeofenceModel currentElement : inputList) {
            if (!uniqueList.contains(currentElement)) {
                uniqueList.add((T) currentElement);
            }
        }
        return uniqueList;
    }

    /**
     * Entries are matched by the combined geofence and device id, so each device keeps its own
     * status. A new entry is added only when none matched. The whole list is persisted on every
     * call.
     */
    private void addToGeofenceNotifyList(GeofenceModel model, int value) {
        boolean isMember = false;
        if (geofenceNotifyList.size() > 0) {
            for (int i = 0; i < geofenceNotifyList.size(); i++) {
                // Every matching entry is updated, not only the first, and the list is stored
                // again afterwards.
                if (geofenceNotifyList.get(i).geofenceModel.getGeofenceId() == model.getGeofenceId()) {
                    GeofenceNotify geofenceNotify = geofenceNotifyList.get(i);
                    geofenceNotify.setNotifyStatus(value);
                    geofenceNotifyList.set(i, geofenceNotify);
                    isMember = true;
                }
            }
            if (!isMember)
                geofenceNotifyList.add(new GeofenceNotify(model, value));
        } else {
            geofenceNotifyList.add(new GeofenceNotify(model, value));
        }
        ApplicationController.getInstance().getMemoryController().addGeofanceNotifyList(geofenceNotifyList);
    }

    /**
     * Returns 0 when no entry has this combined id, 1 after an exit and 2 after an entry. The first
     * match wins.
     */
    private int getNotifyStatus(GeofenceModel model) {
        if (geofenceNotifyList.isEmpty())
            return 0;
        for (int i = 0; i < geofenceNotifyList.size(); i++) {
            if (geofenceNotifyList.get(i).geofenceModel.getGeofenceId() == model.getGeofenceId()) {
                return geofenceNotifyList.get(i).notifyStatus;
            }
        }
        return 0;
    }

    /**
     * Posts a geofence notification on the given channel. Tapping it opens the welcome screen in a
     * fresh task with fixed child and device extras and the location open marker.
     */
    private void sendNotification(String childName, String messageBody, String title, String channelId) {
        logger.log("geofance notification send to parent " + "  childName: " + childName + " messageBody: " + messageBody + " title: " + title);
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra("CHILD_ID_THET_CONTAINS_KEYWORD", "0");
        intent.putExtra("CHILD_NAME_NOTIFICATION", childName);
        intent.putExtra("OPEN_INTENT", "OPEN_LOCATION_INTENT");
        intent.putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The PendingIntent request code and the notification id are both fixed at 100. Each new
        // geofence notice replaces the previous one, and FLAG_UPDATE_CURRENT refreshes the extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.launcer_welcome)
                        .setContentTitle(title)
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one with an existing id does not reset the
        // user's settings for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelId,
                    "Geoograda", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(chan);
        }
        notificationManager.notify(100, notificationBuilder.build());
    }

    /**
     * Reports one geofence event to the server. Both callbacks are empty, so a failed report is
     * neither retried nor logged.
     */
    public void addGeofenceNotification(int geofenceId, int childId, int deviceId, int notificationType, String createdAt) {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOError(VolleyError error) {
            }

            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
            }
        });
        restNetworkDAO.getJsonObject(Urls.generateAddGeofenceNotification(geofenceId, childId, deviceId, notificationType, createdAt));

    }

    /**
     * Opens the activation screen from the application controller. A non-activity context needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public void startHandleActivationActivityScreen() {
        Intent intent = new Intent(getBaseContext(), HandleChildActivationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FROM_LOGOUT", true);
        ApplicationController.getInstance().startActivity(intent);
    }

    /**
     * Posts the stored purchase token with payment_state 1. Only a success clears the stored
     * token, so after a failure it is sent again on the next run.
     */
    public void sendPurchasesToken(String subscriptionToken) {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOError(VolleyError error) {
            }

            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
                ApplicationController.getInstance().getMemoryController().setSubscriptionToken("");
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("subscription_token", subscriptionToken);
        map.put("payment_state", "1");

        restNetworkDAO.getJsonObject("https://sync.example:8030/api/subscription", map);
    }

    /**
     * Works as a latch. An expiring account notifies once and then clears the flag, and a
     * non-expiring account arms it again. Runs with true, true, false, true notify on the first
     * and the fourth run only.
     */
    private void checkPaymentNotification(boolean isAccountExpired) {
        if (isAccountExpired) {
            if (memoryController.getFirePaymentNotification()) {
                memoryController.getFirePaymentNotification();
                firePaymentNotification();
                memoryController.setFirePaymentNotification(false);
            }
        } else {
            memoryController.setFirePaymentNotification(true);
        }
    }

    private void firePaymentNotification() {
        showPushNotification(123123, getString(R.string.payment_notification_text));
    }

    /**
     * Shows a notification on channel 0 that opens MainActivityParent. The notification id doubles
     * as the PendingIntent request code, so the payment notice (123123) and the inactivity notice
     * (123456) keep separate intents.
     */
    private void showPushNotification(int notificationId, String message) {
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "0");
        mBuilder.setContentText(message);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Intent notificationIntent = new Intent(ApplicationController.getInstance().getBaseContext(), MainActivityParent.class);
        notificationIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(intent);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("0", "Notifications", importance);
            channel.setDescription("Channel");
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        // A later call with the same id replaces the notification already shown.
        notificationManager.notify(notificationId, mBuilder.build());
        mBuilder.build();
    }

    /**
     * Edge-triggered. An inactive device whose flag is set notifies and clears the flag, and an
     * active device sets the flag again. checkIsDevicesActive persists the flag through its device
     * list save.
     */
    private void fireChildInactiveNotification(DeviceModel deviceModel) {
        if (!deviceModel.isDeviceActiveBySyncTime()) {
            if (deviceModel.isFireInactiveNotification()) {
                String childName = "";
                // If several children match the device's child id, the last match's name is used.
                // A non-numeric child id throws here.
                if (memoryController.getChildList() != null && memoryController.getChildList().size() > 0) {
                    for (ChildModel childModel : memoryController.getChildList()) {
                        if (Integer.parseInt(childModel.getChildId()) == deviceModel.getChildId()) {
                            childName = childModel.getName();
                        }
                    }
                }
                String notificationString = getString(R.string.inactive_child_notification_text) + " " + childName + getString(R.string.inactive_child_notification_text_pt2);
                // All inactivity notices share id 123456, so an alert for one device replaces the
                // alert for another.
                showPushNotification(123456, notificationString);
                deviceModel.setFireInactiveNotification(false);
            }
        } else {
            deviceModel.setFireInactiveNotification(true);
        }
    }
}
