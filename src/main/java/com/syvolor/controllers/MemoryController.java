package com.syvolor.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.models.EventSchedule;
import com.syvolor.models.GeofenceModel;
import com.syvolor.models.GeofenceNotify;
import com.syvolor.models.ParentModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's state, kept in one SharedPreferences file so it survives a restart. Models and lists
 * are stored as Base64 text of their Java serialization, so every getter returns a fresh copy:
 * a change to a returned object is kept only once it is saved back.
 */
public class MemoryController {
    private static final String TAG = "MemoryController";
    private static final String PREFS_NAME = "memory_controller";

    private static final String PARENT_MODEL = "parent_model";
    private static final String PARENT_MODEL_TEMP = "parent_model_temp";
    private static final String PARENT_MODEL_PERM = "parent_model_perm";
    private static final String CHILD_MODEL = "child_model";
    private static final String DEVICE_MODEL = "device_model";
    private static final String CHILD_LIST = "child_list";
    private static final String SELECTED_CHILD = "selected_child";
    private static final String PASS_CODE = "pass_code";
    private static final String PIN_UPDATE_STATUS = "pin_update_status";
    private static final String PIN_STATE_PARENT = "pin_state_parent";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String PARENT_EMAIL = "parent_email";
    private static final String SUBSCRIPTION_TOKEN = "subscription_token";
    private static final String SHOW_DEACTIVATION_MESSAGE = "show_deactivation_message";
    private static final String IS_ACCOUNT_EXPIRING = "is_account_expiring";
    private static final String FIRE_PAYMENT_NOTIFICATION = "fire_payment_notification";
    private static final String IS_SUBSCRIBER = "is_subscriber";
    private static final String ACCESSIBILITY_STATE = "accessibility_state";
    private static final String SECURITY_BREACH_SEND_STATE = "security_breach_send_state";
    private static final String CHILD_DEVICE_EXIST = "child_device_exist";
    private static final String CHILD_EXIST_STATE = "child_exist_state";
    private static final String IS_DEVICE_ALREADY_REGISTERED = "is_device_already_registered";
    private static final String NOTIFICATION_STATE = "notification_state";
    private static final String EVENTS_LIST = "events_list";
    private static final String FORBIDDEN_CATEGORIES = "forbidden_categories";
    private static final String FORBIDDEN_CATEGORIES_2 = "forbidden_categories_2";
    private static final String GEOFENCE_NOTIFICATION_LIST = "geofence_notification_list";
    private static final String GEOFENCE_NOTIFY_LIST = "geofence_notify_list";
    private static final String DEVICE_LIST = "device_list";

    private final SharedPreferences preferences;

    public MemoryController(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public ParentModel getParentModel() {
        return readObject(PARENT_MODEL);
    }

    public void saveParentModel(ParentModel parentModel) {
        writeObject(PARENT_MODEL, parentModel);
    }

    public ParentModel getParentModelTemp() {
        return readObject(PARENT_MODEL_TEMP);
    }

    public void saveParentModelTemp(ParentModel parentModel) {
        writeObject(PARENT_MODEL_TEMP, parentModel);
    }

    public ParentModel getParentModelPerm() {
        return readObject(PARENT_MODEL_PERM);
    }

    public void saveParentModelPerm(ParentModel parentModel) {
        writeObject(PARENT_MODEL_PERM, parentModel);
    }

    public ChildModel getChildModel() {
        return readObject(CHILD_MODEL);
    }

    public void saveChildModel(ChildModel childModel) {
        writeObject(CHILD_MODEL, childModel);
    }

    /**
     * The device model of this phone when it is registered as a child's device, else null.
     */
    public DeviceModel getDeviceModel() {
        return readObject(DEVICE_MODEL);
    }

    public void saveDeviceModel(DeviceModel deviceModel) {
        writeObject(DEVICE_MODEL, deviceModel);
    }

    /**
     * Never null: an empty list when nothing (or null) was saved.
     */
    public List<ChildModel> getChildList() {
        return readList(CHILD_LIST);
    }

    public void saveChildsList(List<ChildModel> childModelList) {
        writeList(CHILD_LIST, childModelList);
    }

    public ChildModel getSelectedChild() {
        return readObject(SELECTED_CHILD);
    }

    public void setSelectedChild(ChildModel childModel) {
        writeObject(SELECTED_CHILD, childModel);
    }

    /**
     * Null until a PIN is set.
     */
    public String getPassCode() {
        return preferences.getString(PASS_CODE, null);
    }

    public void setPassCode(String passCode) {
        preferences.edit().putString(PASS_CODE, passCode).apply();
    }

    public void setPinUpdateStatus(boolean isUpdated) {
        preferences.edit().putBoolean(PIN_UPDATE_STATUS, isUpdated).apply();
    }

    public void setPinStateParent(boolean pinState) {
        preferences.edit().putBoolean(PIN_STATE_PARENT, pinState).apply();
    }

    /**
     * The whole Authorization header value ("Bearer " + token), or "" when logged out.
     */
    public String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN, "");
    }

    public void setAccessToken(String accessToken) {
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public String getPhoneNumber() {
        return nonNull(preferences.getString(PHONE_NUMBER, ""));
    }

    public void setPhoneNumber(String phoneNumber) {
        preferences.edit().putString(PHONE_NUMBER, phoneNumber).apply();
    }

    /**
     * The e-mail of the parent watching this device, shown on the child's phone; "" when unknown.
     */
    public String getMeerkiddoEmail() {
        return nonNull(preferences.getString(PARENT_EMAIL, ""));
    }

    public void setParentEmail(String email) {
        preferences.edit().putString(PARENT_EMAIL, email).apply();
    }

    /**
     * "" when no purchase token waits to be sent.
     */
    public String getSubscriptionToken() {
        return nonNull(preferences.getString(SUBSCRIPTION_TOKEN, ""));
    }

    public void setSubscriptionToken(String subscriptionToken) {
        preferences.edit().putString(SUBSCRIPTION_TOKEN, subscriptionToken).apply();
    }

    public boolean getShowDeactivationMessage() {
        return preferences.getBoolean(SHOW_DEACTIVATION_MESSAGE, false);
    }

    public void setShowDeactivationMessage(boolean show) {
        preferences.edit().putBoolean(SHOW_DEACTIVATION_MESSAGE, show).apply();
    }

    public void setIsAccountExpiring(boolean isExpiring) {
        preferences.edit().putBoolean(IS_ACCOUNT_EXPIRING, isExpiring).apply();
    }

    /**
     * True until the payment notification has fired, so the first report of an expiring account
     * fires it.
     */
    public boolean getFirePaymentNotification() {
        return preferences.getBoolean(FIRE_PAYMENT_NOTIFICATION, true);
    }

    public void setFirePaymentNotification(boolean fire) {
        preferences.edit().putBoolean(FIRE_PAYMENT_NOTIFICATION, fire).apply();
    }

    public boolean getIsSubscriber() {
        return preferences.getBoolean(IS_SUBSCRIBER, false);
    }

    public void setIsSubscriber(boolean isSubscriber) {
        preferences.edit().putBoolean(IS_SUBSCRIBER, isSubscriber).apply();
    }

    public void setAccessibilityState(boolean state) {
        preferences.edit().putBoolean(ACCESSIBILITY_STATE, state).apply();
    }

    public void setSecurityBreachSendState(boolean state) {
        preferences.edit().putBoolean(SECURITY_BREACH_SEND_STATE, state).apply();
    }

    public void setChildDeviceExist(boolean isDeviceExist) {
        preferences.edit().putBoolean(CHILD_DEVICE_EXIST, isDeviceExist).apply();
    }

    public void setChildExistState(boolean isChildExist) {
        preferences.edit().putBoolean(CHILD_EXIST_STATE, isChildExist).apply();
    }

    /**
     * True when the child picked on this phone already has this phone among its devices.
     */
    public boolean getIsDevaceAllreadyRegistred() {
        return preferences.getBoolean(IS_DEVICE_ALREADY_REGISTERED, false);
    }

    public void setIsDevaceAllreadyRegistred(boolean isRegistered) {
        preferences.edit().putBoolean(IS_DEVICE_ALREADY_REGISTERED, isRegistered).apply();
    }

    public int getNotificationState() {
        return preferences.getInt(NOTIFICATION_STATE, 0);
    }

    public void setNotificationState(int state) {
        preferences.edit().putInt(NOTIFICATION_STATE, state).apply();
    }

    /**
     * The cached schedule; an empty list when nothing is cached.
     */
    public List<EventSchedule> getEventsList() {
        return readList(EVENTS_LIST);
    }

    public void saveEventsList(List<EventSchedule> eventScheduleList) {
        writeList(EVENTS_LIST, eventScheduleList);
    }

    /**
     * Forbidden categories of the child's first device; an empty list when none are stored.
     */
    public List<String> getForbidenCategoriesList() {
        return readList(FORBIDDEN_CATEGORIES);
    }

    public void saveForbidenCategoriesList(List<String> categories) {
        writeList(FORBIDDEN_CATEGORIES, categories);
    }

    /**
     * Forbidden categories of the child's other device; an empty list when none are stored.
     */
    public List<String> getForbidenCategoriesList2() {
        return readList(FORBIDDEN_CATEGORIES_2);
    }

    public void saveForbidenCategoriesList2(List<String> categories) {
        writeList(FORBIDDEN_CATEGORIES_2, categories);
    }

    /**
     * Geofences a device was last seen inside; never null, so a first sync finds none.
     */
    public List<GeofenceModel> getGeofenceNotificationList() {
        return readList(GEOFENCE_NOTIFICATION_LIST);
    }

    public void saveGeofenceNotificationList(List<GeofenceModel> geofenceModelList) {
        writeObject(GEOFENCE_NOTIFICATION_LIST, geofenceModelList == null ? null : new ArrayList<>(geofenceModelList));
    }

    /**
     * The last notified state per geofence; never null.
     */
    public ArrayList<GeofenceNotify> getGeofanceNotifyList() {
        return readList(GEOFENCE_NOTIFY_LIST);
    }

    /**
     * Stores the whole list, replacing the stored one.
     */
    public void addGeofanceNotifyList(ArrayList<GeofenceNotify> geofenceNotifyList) {
        writeList(GEOFENCE_NOTIFY_LIST, geofenceNotifyList);
    }

    /**
     * Never null; the list is an ArrayList.
     */
    public List<DeviceModel> getDeviceList() {
        return readList(DEVICE_LIST);
    }

    public void saveDeviceList(ArrayList<DeviceModel> deviceModelList) {
        writeList(DEVICE_LIST, deviceModelList);
    }

    /**
     * Forgets everything stored.
     */
    public void restartMemory() {
        preferences.edit().clear().apply();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private <T> ArrayList<T> readList(String key) {
        ArrayList<T> list = readObject(key);
        return list == null ? new ArrayList<>() : list;
    }

    private void writeList(String key, List<?> list) {
        writeObject(key, list == null ? null : new ArrayList<>(list));
    }

    @SuppressWarnings("unchecked")
    private <T> T readObject(String key) {
        String encoded = preferences.getString(key, null);
        if (encoded == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException e) {
            // A value written by an older build of a model cannot be read back: it counts as unset.
            Log.e(TAG, "cannot read " + key, e);
            return null;
        }
    }

    private void writeObject(String key, Serializable value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException("cannot store " + key, e);
        }
        preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }
}
