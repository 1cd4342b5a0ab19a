/*
 * Lets the user choose whether this device will be used by a child or by a parent, and offers
 * log-out and the instructions screen. The child button opens RegistrationActivityChild. The
 * parent button first tries to deactivate the ParentalAdmin device-admin receiver and then opens
 * HandleChildActivationActivity. Log-out also removes that receiver, resets the memory controller
 * and returns to WelcomeActivity, finishing the whole task. The email shown comes from the parent
 * model that the memory controller saved permanently.
 */
package com.syvolor.activities.global_activities;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.activities.child_activities.RegistrationActivityChild;
import com.syvolor.activities.parent_activites.HandleChildActivationActivity;
import com.syvolor.admin.ParentalAdmin;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.AnimationHelper;
import com.syvolor.models.ParentModel;
import com.syvolor.utils.ExtensionsKt;

public class ChooseRoleActivity extends BaseActivity implements View.OnClickListener {
    DevicePolicyManager deviceManger;
    ActivityManager activityManager;
    ComponentName compName;
    TextView tv_log_out;
    TextView tv_user;
    FrameLayout childButton;
    FrameLayout parentButton;
    TextView openInstructionsButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_choose_role);
        tv_log_out = findViewById(R.id.tv_log_out);
        tv_log_out.setOnClickListener(this);

        tv_user = findViewById(R.id.user_email);
        openInstructionsButton = findViewById(R.id.open_instructions_button);
        //get current user from perm
        ParentModel parentModel = ApplicationController.getInstance().getMemoryController().getParentModelPerm();
        // With no permanently saved parent model there is no account to show or sign out of, so
        // the email label and the log-out link are both hidden; the log-out listener stays
        // attached but cannot be reached.
        if(parentModel==null){
            tv_log_out.setVisibility(View.GONE);
            tv_user.setVisibility(View.GONE);
        } else {
            tv_user.setText(parentModel.getEmail());
        }

        childButton = findViewById(R.id.child_button);
        parentButton = findViewById(R.id.parent_button);
        deviceManger = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        compName = new ComponentName(this, ParentalAdmin.class);

        openInstructionsButton.setOnClickListener(view -> startActivity(new Intent(ChooseRoleActivity.this,ReadPdfActivity.class)));

        childButton.setOnClickListener(view -> startActivity(new Intent(ChooseRoleActivity.this, RegistrationActivityChild.class)));

        parentButton.setOnClickListener(view -> {

            AnimationHelper.startAnimation(view);

            // Any exception while removing the admin receiver is only logged, so the parent screen
            // opens whether or not the removal succeeded.
            try {
                ComponentName adminReceiver = new ComponentName(getBaseContext(), ParentalAdmin.class);
                DevicePolicyManager admin = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                admin.removeActiveAdmin(adminReceiver);
            } catch (Exception e) {
                getLogger().withCause(e);
            }
            startActivity(new Intent(ChooseRoleActivity.this, HandleChildActivationActivity.class));

        });


    }


    @Override
    public void onClick(View view) {
        // Only the log-out view is registered with this listener, so its id is the single case,
        // and any other id does nothing.
        switch (view.getId()) {

            case R.id.tv_log_out:
                AnimationHelper.startAnimation(view);
                try {
                    ComponentName adminReceiver = new ComponentName(this, ParentalAdmin.class);
                    DevicePolicyManager admin = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                    admin.removeActiveAdmin(adminReceiver);
                } catch (Exception e) {
                    getLogger().withCause(e);
                }



                // The memory controller is reset only after the admin removal has been attempted,
                // and before the welcome screen is started.
                ApplicationController.getInstance().getMemoryController().restartMemory();

                Intent intent = new Intent(ChooseRoleActivity.this, WelcomeActivity.class);
                startActivity(intent);
                // finishAffinity closes this activity and every activity beneath it in the task,
                // so Back from the welcome screen cannot return to the signed-in screens.
                finishAffinity();
                break;


        }
    }


}
