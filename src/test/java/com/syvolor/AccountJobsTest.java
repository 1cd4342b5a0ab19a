/*
 * Walks each account job once through its screens with Robolectric, seeding the server's State
 * beforehand and reading it afterwards. The jobs are registering a parent by phone code, logging
 * in, resetting a password, choosing the parent role until a child device is found, setting and
 * using a PIN, and confirming the password on request. Tests move between screens by taking the
 * intent one screen started, through awaitStarted, and building the next activity from it, so
 * extras flow as they do in the app. Checks look both at what the server stored and at what the
 * app keeps in memory.
 */
package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvolor.activities.global_activities.ChooseRoleActivity;
import com.syvolor.activities.global_activities.LoginActivity;
import com.syvolor.activities.global_activities.PassCodeActivity;
import com.syvolor.activities.global_activities.PinCodeActivityNew;
import com.syvolor.activities.global_activities.RequestPasswordActivity;
import com.syvolor.activities.global_activities.RestartPassActivity1;
import com.syvolor.activities.global_activities.RestartPassActivity2;
import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.activities.parent_activites.HandleChildActivationActivity;
import com.syvolor.activities.parent_activites.MainActivityParent;
import com.syvolor.models.ParentModel;
import com.syvolor.registration.ReceiveOTPCodeActivity;
import com.syvolor.registration.RegistrationActivity;
import com.syvolor.registration.SendOTPCodeActivity;
import com.syvolor.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs, one each, through the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends TestHost {

    @Test
    public void registerParent() {
        // The terms are checked before the number goes in, so the code request passes.
        ReceiveOTPCodeActivity receive = Robolectric.buildActivity(ReceiveOTPCodeActivity.class).setup().get();
        ((CheckBox) receive.findViewById(R.id.checkbox_confirm_terms)).setChecked(true);
        type(receive, R.id.edit_number, "0641234567");
        click(receive, R.id.receive_code_button);
        awaitDialog("Aktivacioni kod je poslat na Vaš broj telefona");
        clickOk();
        Intent toCode = awaitStarted(SendOTPCodeActivity.class);
        // The typed local number reaches the next screen as PHONE under the NUMBER extra.
        assertEquals(PHONE, toCode.getStringExtra("NUMBER"));

        SendOTPCodeActivity send = Robolectric.buildActivity(SendOTPCodeActivity.class, toCode).setup().get();
        // The code the server issued for PHONE is read back from State.
        type(send, R.id.edit_otp, state().code(PHONE));
        click(send, R.id.confirm_otp_send_button);
        awaitDialog("Broj telefona je potvrđen.");
        clickOk();

        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, awaitStarted(RegistrationActivity.class)).setup().get();
        type(form, R.id.email_edit_text, EMAIL);
        type(form, R.id.password_edit_text, PASSWORD);
        type(form, R.id.repeat_password_edit_text, PASSWORD);
        // An e-mail plus matching passwords of this strength enable the next button.
        assertTrue(form.findViewById(R.id.card_register_next).isEnabled());
        click(form, R.id.card_register_next);
        // The confirmation popup has its own layout, so its confirm button is found by id in the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.popUpConfirm).performClick();
        awaitDialog(text(R.string.parent_register_successfully));
        clickOk();
        awaitStarted(LoginActivity.class);

        // The server holds the new parent with the confirmed phone and the chosen password.
        State.Parent parent = state().parent(EMAIL);
        assertEquals(PHONE, parent.phone);
        assertEquals(PASSWORD, parent.password);
    }

    @Test
    public void logIn() {
        state().addParent(EMAIL, PASSWORD, PHONE);
        State.Child child = state().addChild(EMAIL, "Ana");
        // One child with one device lets the checks below reach the first device of the selected
        // child.
        State.Device device = state().addDevice(child, "Anin telefon", "a1b2c3");

        logInParent();

        // The stored access token carries a Bearer prefix; with it stripped, it is the token the
        // server holds for this parent.
        assertSame(state().parent(EMAIL), state().parentByToken(memory().getAccessToken().substring("Bearer ".length())));
        assertEquals(EMAIL, memory().getParentModelPerm().getEmail());
        assertEquals(PHONE, memory().getPhoneNumber());
        assertEquals("Ana", memory().getChildList().get(0).getName());
        // Child ids are compared as text, because the selected child gives its id as a string.
        assertEquals(String.valueOf(child.id), memory().getSelectedChild().getChildId());
        assertEquals(device.id, memory().getSelectedChild().getDeviceModelList().get(0).getDeviceId());
    }

    @Test
    public void resetForgottenPassword() {
        state().addParent(EMAIL, PASSWORD, PHONE);
        String newPassword = "NovaLozinka2";

        // The address goes in the field with id token on the first reset screen.
        RestartPassActivity1 ask = Robolectric.buildActivity(RestartPassActivity1.class).setup().get();
        type(ask, R.id.token, EMAIL);
        click(ask, R.id.card_send_mail);
        Intent toReset = awaitStarted(RestartPassActivity2.class);

        RestartPassActivity2 reset = Robolectric.buildActivity(RestartPassActivity2.class, toReset).setup().get();
        // The token the server issued for this address is read back from State.
        type(reset, R.id.token, state().resetToken(EMAIL));
        type(reset, R.id.edit_new_password, newPassword);
        type(reset, R.id.edit_repeat_new_password, newPassword);
        click(reset, R.id.card_send_mail);
        awaitDialog(text(R.string.password_successfully_changed));
        clickOk();
        awaitStarted(LoginActivity.class);

        // The new password logs in and reaches role choice.
        submitLogin(newPassword);
        awaitStarted(ChooseRoleActivity.class);
    }

    @Test
    public void parentRoleFindsChildDeviceThenOpensPinSetup() {
        ParentModel parent = loggedInParent(server);
        // The parent is kept in both temporary and permanent memory.
        memory().saveParentModelTemp(parent);
        memory().saveParentModelPerm(parent);
        // The child and device exist before the activation screen fetches.
        state().addDevice(state().addChild(EMAIL, "Ana"), "Anin telefon", "a1b2c3");

        ChooseRoleActivity role = Robolectric.buildActivity(ChooseRoleActivity.class).setup().get();
        assertEquals(EMAIL, ((TextView) role.findViewById(R.id.user_email)).getText().toString());
        click(role, R.id.parent_button);
        HandleChildActivationActivity activation = Robolectric.buildActivity(HandleChildActivationActivity.class,
                awaitStarted(HandleChildActivationActivity.class)).setup().get();
        // Waits until the child list is in memory before tapping.
        await(() -> !memory().getChildList().isEmpty());
        click(activation, R.id.message_button);
        awaitStarted(PassCodeActivity.class);

        // Choosing the parent role keeps the parent in the plain store and drops it from the
        // permanent one.
        assertEquals(EMAIL, memory().getParentModel().getEmail());
        assertNull(memory().getParentModelPerm());
    }

    @Test
    public void setPinThenUnlockWithIt() {
        // With the parent stored and no PIN set, the welcome screen opens PIN setup.
        memory().saveParentModel(loggedInParent(server));

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        PassCodeActivity passCode = Robolectric.buildActivity(PassCodeActivity.class, awaitStarted(PassCodeActivity.class)).setup().get();
        // The same four keys go in twice, each round entering 2580.
        for (int i = 0; i < 2; i++) {
            for (int key : new int[]{R.id.passcode_key_2, R.id.passcode_key_5, R.id.passcode_key_8, R.id.passcode_key_0}) {
                click(passCode, key);
            }
        }
        awaitStarted(MainActivityParent.class);
        // The PIN is saved both on the server and in memory.
        assertEquals("2580", state().parent(EMAIL).pin);
        assertEquals("2580", memory().getPassCode());

        // Now that a PIN exists, the welcome screen opens the unlock screen instead.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        PinCodeActivityNew pin = Robolectric.buildActivity(PinCodeActivityNew.class, awaitStarted(PinCodeActivityNew.class)).setup().get();
        for (int key : new int[]{R.id.button_num_2, R.id.button_num_5, R.id.button_num_8, R.id.button_num_0}) {
            click(pin, key);
        }
        awaitStarted(MainActivityParent.class);
    }

    @Test
    public void requestPasswordPassesWithRightPassword() {
        memory().saveParentModelTemp(loggedInParent(server));

        // The request code travels as REQUEST_ACCESS_CODE, and the screen finishes with a result
        // for its caller.
        Intent intent = new Intent().putExtra("REQUEST_ACCESS_CODE", RequestPasswordActivity.REQUEST_CODE_TURN_OFF_PROTECTION);
        RequestPasswordActivity request = Robolectric.buildActivity(RequestPasswordActivity.class, intent).setup().get();
        // The e-mail field is filled from the parent in temporary memory.
        assertEquals(EMAIL, ((TextView) request.findViewById(R.id.email_edit_text)).getText().toString());
        type(request, R.id.password_edit_text, PASSWORD);
        click(request, R.id.continue_button);
        await(request::isFinishing);

        // The right password finishes the screen with RESULT_OK and with OK under CHILD_MODEL.
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        assertEquals("OK", shadowOf(request).getResultIntent().getStringExtra("CHILD_MODEL"));
    }
}
