/*
 * Shows whether a parent account has a child with at least one registered device, and lets the
 * parent go on to the passcode screen once it does. Each check logs in again through
 * getLoginParams with the stored email and password. The response fills the parent, child and
 * device models, stores them in the memory controller, and sets isChildExist and isDeviceExist.
 * After every answer, success or error, the static handler reposts runnable, so while the activity
 * is resumed the check repeats in silent mode. Taps on the main or synchronize button run a
 * non-silent check, which on failure switches the screen to a synchronize prompt.
 */
package com.syvolor.activities.parent_activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.activities.global_activities.ChooseRoleActivity;
import com.syvolor.activities.global_activities.LoginActivity;
import com.syvolor.activities.global_activities.PassCodeActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.DateHelper;
import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.models.ParentModel;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleChildActivationActivity extends BaseActivity {

    LinearLayout loadingContainer, mainContainer;
    CardView actionButton, seeInstructionsView;
    ImageView messageIcon;
    TextView messageButton, messageView, see_instructions_button_text;
    FrameLayout backButton;
    /**
     * Set from the FROM_LOGOUT extra; decides whether Back clears the task and opens the role
     * chooser.
     */
    public boolean fromLogout = false;

    /**
     * Each parsed login response writes both flags, and the button handlers read them; the parent
     * can go on to the passcode screen only when both are true.
     */
    boolean isChildExist = false;
    boolean isDeviceExist = false;

    /**
     * Milliseconds passed to postDelayed, so each poll runs ten seconds after the previous answer
     * arrives, not on a fixed clock.
     */
    private static final int CHECK_SYNCHRONIZATION_DELAY = 10000;
    /**
     * Static, so every instance of this activity shares one handler; posted callbacks outlive the
     * activity unless onPause or onDestroy removes them.
     */
    static final Handler handler = new Handler();
    /**
     * Polling calls pass true, which leaves the screen as it is and shows no dialog when the
     * account has no device yet.
     */
    final Runnable runnable = () -> getLoginParams(true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_handle_child_activation);

        messageButton = findViewById(R.id.message_button);
        messageView = findViewById(R.id.message_text);
        seeInstructionsView = findViewById(R.id.see_instructions_button);
        messageIcon = findViewById(R.id.message_icon);
        loadingContainer = findViewById(R.id.loading_container);
        mainContainer = findViewById(R.id.main_container);
        backButton = findViewById(R.id.back_button);
        actionButton = findViewById(R.id.start_protection_button);
        see_instructions_button_text = findViewById(R.id.see_instructions_button_text);

        // The screen starts in the success layout before any answer arrives; the flags are still
        // false, so a tap before the first check completes runs a check instead of going on.
        loadingContainer.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);

        messageIcon.setVisibility(View.VISIBLE);
        messageIcon.setImageResource(R.drawable.success_permissions_icon);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(getString(R.string.success));

        actionButton.setVisibility(View.VISIBLE);
        messageButton.setText(getString(R.string.start_protection));
        seeInstructionsView.setVisibility(View.GONE);

        // Opens the instructions until a failed non-silent check replaces this listener with the
        // synchronize action.
        seeInstructionsView.setOnClickListener(view -> {
            Intent intent = new Intent(HandleChildActivationActivity.this, InstructionsActivity.class);
            startActivity(intent);
        });

        // Extras may be absent; only a present and true FROM_LOGOUT sets fromLogout.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("FROM_LOGOUT")) {
                if (b.getBoolean("FROM_LOGOUT"))
                    fromLogout = true;
            }
        }
        backButton.setOnClickListener(view -> finish());
        messageButton.setOnClickListener(view -> {

            if (isChildExist && isDeviceExist) {
                // A parent signed in only as the temporary model is saved as the stored parent
                // before leaving, and an existing stored parent is kept. The permanent model is
                // then cleared, and finishAffinity closes the task's activities so Back cannot
                // return here.
                if (ApplicationController.getInstance().getMemoryController().getParentModel() == null) {
                    ApplicationController.getInstance().getMemoryController().saveParentModel(ApplicationController.getInstance().getMemoryController().getParentModelTemp());
                }

                ApplicationController.getInstance().getMemoryController().saveParentModelPerm(null);
                Intent intent = new Intent(HandleChildActivationActivity.this, PassCodeActivity.class);
                startActivity(intent);
                finishAffinity();
            } else {
                // Hides the content behind the loading view; both response handlers switch it
                // back.
                loadingContainer.setVisibility(View.VISIBLE);
                mainContainer.setVisibility(View.GONE);
                getLoginParams(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After a logout the earlier screens are gone, so Back clears the task and opens the role
        // chooser instead of popping back.
        if (fromLogout) {
            finishAffinity();
            startActivity(new Intent(this, ChooseRoleActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends a login request with the stored credentials and handles the answer asynchronously;
     * synchhronize is true for background polling and false for checks the user started.
     */
    public void getLoginParams(boolean synchhronize) {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) throws JSONException {
                // Restores the content on every successful answer, undoing the loading view set by
                // the button handlers.
                loadingContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);

                // The token is stored with the Bearer prefix already attached.
                ApplicationController.getInstance().getMemoryController().setAccessToken("Bearer " + response.getString("token"));
                try {
                    ParentModel parentModel = new ParentModel();
                    parentModel.setParentId(response.getString("id"));
                    parentModel.setName(response.getString("name"));
                    parentModel.setSurname(response.getString("surname"));
                    // The login went out with the temporary parent's mail when there is one.
                    ParentModel loggedIn = ApplicationController.getInstance().getMemoryController().getParentModelTemp();
                    parentModel.setEmail((loggedIn != null ? loggedIn : ApplicationController.getInstance().getMemoryController().getParentModel()).getEmail());

                    List<ChildModel> childModelList;
                    ChildModel childModel;
                    List<DeviceModel> deviceModelList;
                    DeviceModel deviceModel;
                    JSONArray childArray = response.getJSONArray("children");

                    // No children clears the stored child. isDeviceExist is found anew on each
                    // check.
                    isDeviceExist = false;
                    if (childArray.length() == 0) {
                        ApplicationController.getInstance().getMemoryController().saveChildModel(null);
                        isChildExist = false;
                    } else {
                        isChildExist = true;
                        JSONArray deviceArray = null;
                        JSONObject childObject;
                        JSONObject deviceObject;

                        childModelList = new ArrayList<>();
                        // Each child takes the parent's surname and email instead of values from
                        // its own JSON object.
                        for (int i = 0; i < childArray.length(); i++) {
                            childObject = childArray.getJSONObject(i);

                            childModel = new ChildModel();
                            childModel.setName(childObject.getString("name"));
                            childModel.setSurname(parentModel.getSurname());
                            childModel.setChildId(childObject.getString("id"));
                            childModel.setParentId(childObject.getString("parent_id"));
                            childModel.setParentMail(parentModel.getEmail());

                            deviceArray = childObject.getJSONArray("devices");

                            deviceModelList = new ArrayList<>();
                            if (deviceArray.length() != 0) {

                                // True while this response has a child with a device.
                                isDeviceExist = true;
                                for (int x = 0; x < deviceArray.length(); x++) {
                                    deviceObject = deviceArray.getJSONObject(x);

                                    deviceModel = new DeviceModel();
                                    // A child id that is not a number throws here, and the catch
                                    // below then treats the whole answer as a failed check.
                                    deviceModel.setChildId(Integer.parseInt(childModel.getChildId()));
                                    deviceModel.setName(deviceObject.getString("name"));
                                    deviceModel.setDeviceId(deviceObject.getInt("id"));
                                    deviceModel.setDeviceNativeId(deviceObject.getString("device_id"));
                                    deviceModel.setBatteryStatus(deviceObject.getString("battery_status"));
                                    // When last_sync comes without a timezone, the current zone is
                                    // used; when last_sync is null, no date is set.
                                    if (!deviceObject.isNull("last_sync") && !deviceObject.isNull("timezone"))
                                        deviceModel.setSynchronizationDate(deviceObject.getString("last_sync"), deviceObject.getString("timezone"));
                                    else if (!deviceObject.isNull("last_sync"))
                                        deviceModel.setSynchronizationDate(deviceObject.getString("last_sync"), DateHelper.getCurrentTimeZoneId());

                                    // A null location_sensor or security_status leaves the model's
                                    // default in place.
                                    if (!deviceObject.isNull("location_sensor"))
                                        deviceModel.setLocationStatus(deviceObject.getInt("location_sensor"));


                                    if (!deviceObject.isNull("security_status"))
                                        deviceModel.setSecurtyStatus(deviceObject.getBoolean("security_status"));


                                    deviceModelList.add(deviceModel);

                                }

                                childModel.setDeviceModelList(deviceModelList);
                                // Each child with devices replaces the selected child, so the last
                                // such child in the array ends up selected: children A with one
                                // device, B with none and C with two select C.
                                if (deviceModelList.size() > 0) {
                                    ApplicationController.getInstance().getMemoryController().setSelectedChild(childModel);

                                }
                            }
                            childModelList.add(childModel);
                        }

                        // The list is saved only when the array had children; with none, only the
                        // single stored child is cleared.
                        ApplicationController.getInstance().getMemoryController().saveChildsList(childModelList);
                    }
                    // Example: one child with an empty devices array gives isChildExist true and
                    // isDeviceExist false, so the else branch runs.
                    if (isChildExist && isDeviceExist) {
                        messageIcon.setVisibility(View.VISIBLE);
                        messageIcon.setImageResource(R.drawable.success_permissions_icon);
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText(getString(R.string.success));

                        actionButton.setVisibility(View.VISIBLE);
                        messageButton.setText(getString(R.string.start_protection));
                        seeInstructionsView.setVisibility(View.GONE);
                    } else {
                        // Polling answers leave the current layout alone; only a check the user
                        // started shows the failure dialog and the synchronize layout.
                        if (!synchhronize) {
                            showAlertDialogMessage(getString(R.string.synchronization_failed));
                            //Synchronize screen
                            messageIcon.setImageResource(R.drawable.synchronize_devices_image);
                            messageView.setText(getString(R.string.child_no_activated));
                            actionButton.setVisibility(View.GONE);
                            messageButton.setText(getString(R.string.synchronize_text));
                            see_instructions_button_text.setText(getString(R.string.synchronize_text));
                            seeInstructionsView.setVisibility(View.VISIBLE);

                            // Replaces the instructions listener, so this button goes on if the
                            // flags have since become true, or runs another non-silent check.
                            seeInstructionsView.setOnClickListener(view -> {
                                if (isChildExist && isDeviceExist) {
                                    if (ApplicationController.getInstance().getMemoryController().getParentModel() == null) {
                                        ApplicationController.getInstance().getMemoryController().saveParentModel(ApplicationController.getInstance().getMemoryController().getParentModelTemp());
                                    }

                                    ApplicationController.getInstance().getMemoryController().saveParentModelPerm(null);
                                    Intent intent = new Intent(HandleChildActivationActivity.this, PassCodeActivity.class);
                                    startActivity(intent);
                                    finishAffinity();
                                } else {
                                    loadingContainer.setVisibility(View.VISIBLE);
                                    mainContainer.setVisibility(View.GONE);
                                    getLoginParams(false);
                                }
                            });
                        }
                    }
                    // Persisted only when parsing finishes; an exception skips both calls and
                    // leaves the earlier stored values.
                    ApplicationController.getInstance().getMemoryController().setChildDeviceExist(isDeviceExist);
                    ApplicationController.getInstance().getMemoryController().setChildExistState(isChildExist);
                } catch (Exception e) {
                    // Logs the cause and shows the same synchronize layout as a negative answer;
                    // the inner try stops a failure while updating the views from escaping the
                    // callback.
                    try {
                        getLogger().withCause(e);
                        if (!synchhronize) {
                            showAlertDialogMessage(getString(R.string.synchronization_failed));
                            //Synchronize screen
                            messageIcon.setImageResource(R.drawable.synchronize_devices_image);
                            messageView.setText(getString(R.string.child_no_activated));
                            actionButton.setVisibility(View.GONE);
                            messageButton.setText(getString(R.string.synchronize_text));
                            seeInstructionsView.setVisibility(View.VISIBLE);
                            see_instructions_button_text.setText(R.string.synchronize_text);

                            seeInstructionsView.setOnClickListener(view -> {
                                if (isChildExist && isDeviceExist) {
                                    if (ApplicationController.getInstance().getMemoryController().getParentModel() == null) {
                                        ApplicationController.getInstance().getMemoryController().saveParentModel(ApplicationController.getInstance().getMemoryController().getParentModelTemp());
                                    }

                                    ApplicationController.getInstance().getMemoryController().saveParentModelPerm(null);
                                    Intent intent = new Intent(HandleChildActivationActivity.this, PassCodeActivity.class);
                                    startActivity(intent);
                                    finishAffinity();
                                } else {
                                    loadingContainer.setVisibility(View.VISIBLE);
                                    mainContainer.setVisibility(View.GONE);
                                    getLoginParams(false);
                                }
                            });
                        }
                    } catch (Exception e2) {
                        getLogger().withCause(e2);
                    }
                }
                // Removing first keeps a single pending poll, even when the answers to a
                // user-started check and to a poll overlap.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, CHECK_SYNCHRONIZATION_DELAY);
            }

            @Override
            public void onNetworkDAOError(VolleyError volleyError) {
                loadingContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                seeInstructionsView.setVisibility(View.VISIBLE);

                if (!synchhronize) {
                    showAlertDialogMessage(getString(R.string.synchronization_failed));
                    //Synchronize screen
                    messageIcon.setImageResource(R.drawable.synchronize_devices_image);
                    messageView.setText(getString(R.string.child_no_activated));
                    actionButton.setVisibility(View.GONE);
                    messageButton.setText(getString(R.string.synchronize_text));
                    seeInstructionsView.setVisibility(View.VISIBLE);
                    see_instructions_button_text.setText(R.string.synchronize_text);

                    seeInstructionsView.setOnClickListener(view -> {
                        if (isChildExist && isDeviceExist) {
                            if (ApplicationController.getInstance().getMemoryController().getParentModel() == null) {
                                ApplicationController.getInstance().getMemoryController().saveParentModel(ApplicationController.getInstance().getMemoryController().getParentModelTemp());
                            }

                            ApplicationController.getInstance().getMemoryController().saveParentModelPerm(null);
                            Intent intent = new Intent(HandleChildActivationActivity.this, PassCodeActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        } else {
                            loadingContainer.setVisibility(View.VISIBLE);
                            mainContainer.setVisibility(View.GONE);
                            getLoginParams(false);
                        }
                    });
                }
                // An error still schedules the next poll, so a network failure does not end the
                // loop.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, CHECK_SYNCHRONIZATION_DELAY);
            }
        });

        ParentModel parentModel = ApplicationController.getInstance().getMemoryController().getParentModel();
        ParentModel parentModelTemp = ApplicationController.getInstance().getMemoryController().getParentModelTemp();

        String email = "";
        String password = "";
        // Credentials come from the temporary parent first, then from the stored parent.
        if (parentModelTemp != null) {
            email = parentModelTemp.getEmail();
            password = parentModelTemp.getPassword();
        } else if (parentModel != null) {
            email = parentModel.getEmail();
            password = parentModel.getPassword();
        } else {
            // With neither parent known, no request is sent: the task is cleared, the parent
            // logged out, polling stopped, and the login screen opened with a message.
            finishAffinity();
            ApplicationController.logoutParent();
            handler.removeCallbacks(runnable);
            handler.removeMessages(0);
            startActivity(new Intent(this, LoginActivity.class).putExtra(LoginActivity.MESSAGE, getString(R.string.no_child_login)));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        restNetworkDAO.getJsonObjectNA("https://parent-login.example:8030/api/login", params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the polling loop each time the activity comes back to the foreground; each answer
        // schedules the next check.
        getLoginParams(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels in-flight requests by their URL tags and removes the static handler's callbacks,
        // so no check runs against a destroyed activity.
        ApplicationController.getInstance().cancelPendingRequests("https://lock-gateway.example/prod/lock_device");
        ApplicationController.getInstance().cancelPendingRequests("https://parent-login.example:8030/api/login");
        handler.removeMessages(0);
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onPause() {
        // Stops the polling loop while in the background, with the check under way, whose answer
        // would post the next one. onResume starts it again.
        super.onPause();
        ApplicationController.getInstance().cancelPendingRequests("https://lock-gateway.example/prod/lock_device");
        ApplicationController.getInstance().cancelPendingRequests("https://parent-login.example:8030/api/login");
        handler.removeMessages(0);
        handler.removeCallbacks(runnable);
    }
}
