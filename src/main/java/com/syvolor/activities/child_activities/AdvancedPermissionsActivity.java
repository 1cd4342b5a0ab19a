/*
 * Lets the child's phone grant device administration to ParentalAdmin and then ties the phone to
 * the selected child. onCreate picks the message and wires the two buttons. onResume refreshes the
 * admin status each time the user returns from the system screen that requestAdmin opens. activate
 * stops until admin is active, then takes one of three paths: a device already stored, a match of
 * this phone's ANDROID_ID among the child's devices, or a server activation. Every successful path
 * ends in MainActivityChild with the task cleared.
 */
package com.syvolor.activities.child_activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.admin.ParentalAdmin;
import com.syvolor.constants.JsonConstants;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.controllers.MemoryController;
import com.syvolor.helpers.GlobalConstants;
import com.syvolor.helpers.Utility;
import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The permissions the child's phone must grant (device administration through ParentalAdmin),
 * then the activation of this phone as the selected child's device. Opened from ChildListAdapter,
 * and from ParentalAdmin's alert (extra "from_security") when device administration was switched
 * off: then only the permission is asked again.
 */
public class AdvancedPermissionsActivity extends BaseActivity {

    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    TextView adminStatusView;
    /**
     * Read once, then cleared: ChildListAdapter sets it and nothing else resets it.
     */
    boolean isDeviceAlreadyRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_advanced_permissions);
        MemoryController memoryController = ApplicationController.getInstance().getMemoryController();
        // The flag is copied here before the next line resets it, because activate reads only this
        // field; if the activity is recreated, onCreate reads the already cleared value, false.
        isDeviceAlreadyRegistered = memoryController.getIsDevaceAllreadyRegistred();
        memoryController.setIsDevaceAllreadyRegistred(false);

        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, ParentalAdmin.class);
        adminStatusView = findViewById(R.id.admin_status);
        TextView messageView = findViewById(R.id.permissions_message);
        // ParentalAdmin's alert path uses a fixed text. The normal path formats the selected
        // child's name into the message, so getSelectedChild must already be set.
        if (getIntent().getBooleanExtra(GlobalConstants.Notifications.FROM_SECURITY_NOTIFICATION, false)) {
            messageView.setText(R.string.permissions_security_message);
        } else {
            messageView.setText(getString(R.string.permissions_message, memoryController.getSelectedChild().getName()));
        }
        findViewById(R.id.admin_button).setOnClickListener(view -> requestAdmin());
        findViewById(R.id.activate_button).setOnClickListener(view -> activate());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the system's device-admin screen: show what the user chose there.
        boolean isAdminActive = devicePolicyManager.isAdminActive(adminComponent);
        adminStatusView.setText(isAdminActive ? R.string.admin_on : R.string.admin_off);
        adminStatusView.setTextColor(ContextCompat.getColor(this, isAdminActive ? R.color.success : R.color.child_danger));
    }

    private void requestAdmin() {
        // The system shows its own confirmation screen with admin_explanation. No result is
        // awaited, because onResume reads isAdminActive again when the user comes back.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_explanation));
        startActivity(intent);
    }

    private void activate() {
        // Nothing below runs unless ParentalAdmin is an active admin, so no device gets stored
        // without it.
        if (!devicePolicyManager.isAdminActive(adminComponent)) {
            showAlertDialogMessage(getString(R.string.admin_required));
            return;
        }
        MemoryController memoryController = ApplicationController.getInstance().getMemoryController();
        // Already this phone's child (the way back from ParentalAdmin's alert).
        if (memoryController.getDeviceModel() != null) {
            openChildMainScreen();
            return;
        }
        ChildModel childModel = memoryController.getSelectedChild();
        // ANDROID_ID serves twice: it is matched against the native ids of the child's known
        // devices, and it is sent to the server as this phone's id.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The local list is searched only when ChildListAdapter set the flag. A match reuses that
        // DeviceModel with no server call. With no match, or with the flag false, the server
        // activation below runs.
        if (isDeviceAlreadyRegistered) {
            for (DeviceModel deviceModel : childModel.getDeviceModelList()) {
                if (deviceModel.getDeviceNativeId().equals(androidId)) {
                    saveAndOpen(childModel, deviceModel);
                    return;
                }
            }
        }
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) throws JSONException {
                Utility.hideProgressDialog();
                // The device's id, name and native id come from data.ACTIVATE_DEVICE in the
                // answer. The child id is not in the answer, so it is parsed from the selected
                // child's string id.
                JSONObject deviceJson = response.getJSONObject(JsonConstants.DATA).getJSONObject(JsonConstants.ACTIVATE_DEVICE);
                DeviceModel deviceModel = new DeviceModel();
                deviceModel.setDeviceId(deviceJson.getInt(JsonConstants.ID));
                deviceModel.setChildId(Integer.parseInt(childModel.getChildId()));
                deviceModel.setName(deviceJson.getString(JsonConstants.NAME));
                deviceModel.setDeviceNativeId(deviceJson.getString(JsonConstants.DEVICE_ID));
                saveAndOpen(childModel, deviceModel);
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                Utility.hideProgressDialog();
                showServerError(error);
            }
        });
        Utility.showProgressDialog(this, getString(R.string.sending_request), false);
        // The child id, Build.MODEL and ANDROID_ID all travel in the URL, so the parameter map is
        // left empty.
        restNetworkDAO.getJsonObject(Urls.generateUrlActivateDevice(Integer.parseInt(childModel.getChildId()), Build.MODEL, androidId), new HashMap<>());
    }

    /**
     * This phone is now the child's device: WelcomeActivity opens the child's home from now on,
     * and RequestPasswordActivity and ChildProtectionActivity show the parent's e-mail.
     */
    private void saveAndOpen(ChildModel childModel, DeviceModel deviceModel) {
        MemoryController memoryController = ApplicationController.getInstance().getMemoryController();
        // The e-mail is read from the temporary parent model. That model must be filled before an
        // activation succeeds.
        String parentEmail = memoryController.getParentModelTemp().getEmail();
        childModel.setParentMail(parentEmail);
        // The child, the device and the e-mail are all stored before the main screen opens,
        // because MainActivityChild reads the stored child in its onCreate.
        memoryController.saveChildModel(childModel);
        memoryController.saveDeviceModel(deviceModel);
        memoryController.setParentEmail(parentEmail);
        openChildMainScreen();
    }

    private void openChildMainScreen() {
        startActivity(new Intent(this, MainActivityChild.class));
        // finishAffinity closes this activity and those below it in the task, so Back cannot lead
        // into the setup screens again.
        finishAffinity();
    }

    /**
     * A refusal that carries the server's error code (GlobalConstants.ERROR_ID) shows that code's
     * message; any other failure the network error.
     */
    private void showServerError(VolleyError error) {
        try {
            // With no networkResponse there is no body to read, so the generic network error is
            // shown. A body that is not JSON or has no ERROR_ID throws JSONException. The
            // exception is passed to the logger, and the same fallback message follows.
            if (error.networkResponse != null) {
                JSONObject body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                Utility.handleErrors(this, body.getString(GlobalConstants.ERROR_ID));
                return;
            }
        } catch (JSONException e) {
            getLogger().withCause(e);
        }
        showAlertDialogMessage(getString(R.string.network_error));
    }
}
