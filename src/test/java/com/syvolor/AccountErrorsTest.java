/*
 * Drives the account screens through Robolectric against the server's State, covering refusals and
 * error answers: wrong or suspended logins, an expired trial, bad registration input, wrong codes
 * and reset tokens, leaving a screen mid-request, child activation with and without a parent, role
 * choice and logout, and a wrong PIN or password. Each test seeds State or the app's memory, then
 * types and clicks through helpers inherited from TestHost. It then waits for a dialog message or
 * a started activity and asserts what the server and memory kept. countQueuedRequests hooks the
 * shared Volley queue so tests can count the requests the screens send.
 */
package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvolor.activities.child_activities.RegistrationActivityChild;
import com.syvolor.activities.global_activities.ChooseRoleActivity;
import com.syvolor.activities.global_activities.LoginActivity;
import com.syvolor.activities.global_activities.PassCodeActivity;
import com.syvolor.activities.global_activities.PinCodeActivityNew;
import com.syvolor.activities.global_activities.RequestPasswordActivity;
import com.syvolor.activities.global_activities.RestartPassActivity1;
import com.syvolor.activities.global_activities.RestartPassActivity2;
import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.activities.parent_activites.HandleChildActivationActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.models.ParentModel;
import com.syvolor.registration.ReceiveOTPCodeActivity;
import com.syvolor.registration.RegistrationActivity;
import com.syvolor.registration.SendOTPCodeActivity;
import com.syvolor.server.State;
import com.syvolor.utils.ExtensionsKt;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The refusals and error answers the account screens handle, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountErrorsTest extends TestHost {

    @Test
    public void loginRefusesWrongPasswordAndSuspendedAccount() {
        // The parent exists with the right password, so the first refusal below comes from the
        // password alone.
        State.Parent parent = state().addParent(EMAIL, PASSWORD, PHONE);

        submitLogin("Pogresna1!");
        awaitDialog("Pogrešna e-mail adresa ili lozinka.");

        // Setting the flag on the same State object changes what the server answers for the next
        // login, which uses the correct password.
        parent.suspended = true;
        submitLogin(PASSWORD);
        awaitDialog("Vaš nalog je suspendovan. Obratite se korisničkoj podršci.");

        // Neither refusal may start a screen or leave the parent in permanent memory.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(memory().getParentModelPerm());
    }

    @Test
    public void expiredTrialOffersPaymentThenLogsInAgain() {
        State.Parent parent = state().addParent(EMAIL, PASSWORD, PHONE);
        // With zero trial days left, the login answers with the trial dialog, whose positive
        // button asks for payment.
        parent.trialDaysLeft = 0;

        submitLogin(PASSWORD);
        await(() -> dialogMessage() != null && dialogMessage().startsWith("Besplatni probni period je istekao."));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        awaitDialog(text(R.string.payment_success));
        // Accepting payment in the dialog reaches the server as chargeAccepted.
        assertTrue(parent.chargeAccepted);

        // the operator starts charging the phone bill: no operator here, so the test does it
        parent.startedCharging = 1;
        // Dismissing the success dialog logs in again, and with startedCharging set that login
        // goes through to role choice.
        clickOk();
        awaitStarted(ChooseRoleActivity.class);
    }

    @Test
    public void registrationRefusesUncheckedTermsBadNumberAndWeakPassword() {
        // The terms box is left unchecked, so the first tap must be refused before the number
        // matters.
        ReceiveOTPCodeActivity receive = Robolectric.buildActivity(ReceiveOTPCodeActivity.class).setup().get();
        type(receive, R.id.edit_number, "0641234567");
        click(receive, R.id.receive_code_button);
        awaitDialog(text(R.string.accept_terms_of_use));

        ((CheckBox) receive.findViewById(R.id.checkbox_confirm_terms)).setChecked(true);
        // With the terms accepted, this number is refused as invalid, unlike 0641234567, which
        // registerParent in AccountJobsTest accepts.
        type(receive, R.id.edit_number, "0111234567");
        click(receive, R.id.receive_code_button);
        awaitDialog(text(R.string.number_is_not_valid));
        // Both refusals end in the app: the server holds no code for PHONE or for 381111234567.
        assertNull(state().code(PHONE));
        assertNull(state().code("381111234567"));

        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // With only this password typed, the next button stays disabled and the password tutorial
        // is shown.
        type(form, R.id.password_edit_text, "lozinka1");
        assertFalse(form.findViewById(R.id.card_register_next).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.password_tutorial).getVisibility());
    }

    @Test
    public void codeConfirmationRefusesWrongCodeAndOffersPaymentForUsedNumber() {
        // A parent already owns PHONE, so once the right code is in, the number counts as used and
        // payment is offered.
        state().addParent("prvi@primer.rs", PASSWORD, PHONE);
        // The code is issued up front so that the wrong guess below can be made to differ from it.
        String code = state().sendCode(PHONE);
        SendOTPCodeActivity send = Robolectric.buildActivity(SendOTPCodeActivity.class,
                new Intent().putExtra("NUMBER", PHONE)).setup().get();

        // Picks a code that cannot match: 1111 when the issued code is 0000, otherwise 0000.
        type(send, R.id.edit_otp, code.equals("0000") ? "1111" : "0000");
        click(send, R.id.confirm_otp_send_button);
        awaitDialog("Aktivacioni kod nije ispravan.");
        // A refused code empties the input field.
        assertEquals("", ((TextView) send.findViewById(R.id.edit_otp)).getText().toString());

        // Resending asks the server for a code again, so the code typed below is read from state
        // afresh instead of reusing code.
        click(send, R.id.resend_otp_button);
        awaitDialog("Novi aktivacioni kod je poslat na broj +" + PHONE + ".");

        type(send, R.id.edit_otp, state().code(PHONE));
        click(send, R.id.confirm_otp_send_button);
        // The used-number answer opens with a trial dialog whose positive button accepts payment,
        // after which the number is confirmed.
        await(() -> dialogMessage() != null && dialogMessage().startsWith("Besplatni probni period za broj"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        awaitDialog("Broj telefona je potvrđen.");
        clickOk();
        awaitStarted(RegistrationActivity.class);
        // The confirmed number is kept in memory for the registration form.
        assertEquals(PHONE, memory().getPhoneNumber());
    }

    @Test
    public void passwordResetRefusesUnknownMailAndWrongToken() {
        state().addParent(EMAIL, PASSWORD, PHONE);
        // On this first reset screen, the field with id token takes the e-mail address.
        RestartPassActivity1 ask = Robolectric.buildActivity(RestartPassActivity1.class).setup().get();
        type(ask, R.id.token, "nepoznat@primer.rs");
        click(ask, R.id.card_send_mail);
        // An unknown address gets a dialog and no move to the next screen.
        awaitDialog("Nalog sa ovom e-mail adresom ne postoji.");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(ask, R.id.token, EMAIL);
        click(ask, R.id.card_send_mail);
        // The reset screen is built from the intent the first screen started, so it gets whatever
        // extras that screen passed.
        RestartPassActivity2 reset = Robolectric.buildActivity(RestartPassActivity2.class,
                awaitStarted(RestartPassActivity2.class)).setup().get();
        type(reset, R.id.token, "pogresan");
        type(reset, R.id.edit_new_password, "NovaLozinka2");
        type(reset, R.id.edit_repeat_new_password, "NovaLozinka2");
        click(reset, R.id.card_send_mail);
        // A wrong token gives the restart error, and dismissing it goes back to the welcome
        // screen.
        awaitDialog(text(R.string.password_error_restart));
        clickOk();
        awaitStarted(WelcomeActivity.class);
        // The failed reset leaves the stored password unchanged.
        assertEquals(PASSWORD, state().parent(EMAIL).password);
    }

    @Test
    public void passwordResetScreensAreFreeAgainWhenLeftDuringTheRequest() {
        state().addParent(EMAIL, PASSWORD, PHONE);
        // The controller is kept so that the screen can be put through a lifecycle round trip.
        ActivityController<RestartPassActivity1> ask = Robolectric.buildActivity(RestartPassActivity1.class).setup();
        type(ask.get(), R.id.token, EMAIL);
        // Tapped directly and then paused at once, so the screen is left while its request is
        // under way.
        ask.get().findViewById(R.id.card_send_mail).performClick();
        // After leaving and coming back, the latest dialog must no longer be showing.
        ask.pause().stop().restart().start().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The reset screen is opened directly with the mail extra and a valid token, then put
        // through the same round trip.
        ActivityController<RestartPassActivity2> reset = Robolectric.buildActivity(RestartPassActivity2.class,
                new Intent().putExtra("mail", EMAIL)).setup();
        type(reset.get(), R.id.token, state().resetToken(EMAIL));
        type(reset.get(), R.id.edit_new_password, "NovaLozinka2");
        type(reset.get(), R.id.edit_repeat_new_password, "NovaLozinka2");
        reset.get().findViewById(R.id.card_send_mail).performClick();
        reset.pause().stop().restart().start().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void activationWithoutAnyParentSendsNoLoginAndAsksForOne() {
        // The counter is registered before the activation screen is built, so every request it
        // queues is counted.
        AtomicInteger queued = countQueuedRequests();
        // No parent is stored in memory here, so the screen must send the user to login.
        Robolectric.buildActivity(HandleChildActivationActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup().get();
        // No request went out at all.
        assertEquals(0, queued.get());
        assertEquals(text(R.string.no_child_login), dialogMessage());
        // The dialog belongs to the login screen, not to the activation screen that started it:
        // its context unwraps to that login activity.
        assertSame(login, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void activationChecksNoMoreWhilePausedAndAgainOnResume() {
        // A logged-in parent in temporary memory lets the activation screen start checking for the
        // child's device.
        memory().saveParentModelTemp(loggedInParent(server));
        AtomicInteger queued = countQueuedRequests();
        AtomicInteger finished = new AtomicInteger();
        // A second listener counts finished requests, so the test can wait for an answer to land.
        ApplicationController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
        });
        // Paused before the looper runs, so the check's answer can only come after the pause.
        ActivityController<HandleChildActivationActivity> activation = Robolectric.buildActivity(HandleChildActivationActivity.class)
                .create().start().resume().pause();
        // The first check's answer arrives while the screen is paused.
        await(() -> finished.get() == 1);
        // Eleven seconds is more than the ten that activationKeepsPollingUntilChildHasDevice
        // advances to get a fresh check, so a paused screen that still polled would queue a second
        // request here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, queued.get());

        // Resuming queues the next check at once, without any looper time passing.
        activation.resume();
        assertEquals(2, queued.get());
        // The resumed check answers here, not in the next test.
        await(() -> finished.get() == 2);
    }

    /**
     * Registers a listener on the shared request queue and returns a counter that goes up by one
     * for each request queued after this call; the listener is never removed in this file.
     */
    private static AtomicInteger countQueuedRequests() {
        AtomicInteger queued = new AtomicInteger();
        ApplicationController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.incrementAndGet();
        });
        return queued;
    }

    @Test
    public void serverTextsWithoutQuotesOrWithALoneQuoteComeBackEmpty() {
        // An empty text and a text of one quote character both come back empty.
        assertEquals("", ExtensionsKt.removeQuotes(""));
        assertEquals("", ExtensionsKt.removeQuotes("\""));
    }

    @Test
    public void activationKeepsPollingUntilChildHasDevice() {
        // The child has no device yet, so the first tap on the message button must report a failed
        // synchronization.
        memory().saveParentModelTemp(loggedInParent(server));
        State.Child child = state().addChild(EMAIL, "Ana");

        HandleChildActivationActivity activation = Robolectric.buildActivity(HandleChildActivationActivity.class).setup().get();
        // Waits until the child list has been fetched into memory before tapping.
        await(() -> !memory().getChildList().isEmpty());
        click(activation, R.id.message_button);
        awaitDialog(text(R.string.synchronization_failed));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // After the device is added, advancing ten seconds lets the screen's next poll find it and
        // show the success text.
        state().addDevice(child, "Anin telefon", "a1b2c3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TextView message = activation.findViewById(R.id.message_text);
        await(() -> text(R.string.success).equals(message.getText().toString()));
        click(activation, R.id.message_button);
        awaitStarted(PassCodeActivity.class);
    }

    @Test
    public void returningUserChoosesRoleOrLogsOut() {
        // The parent is kept permanently, so the welcome screen goes straight to role choice.
        ParentModel parent = loggedInParent(server);
        memory().saveParentModelPerm(parent);

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ChooseRoleActivity role = Robolectric.buildActivity(ChooseRoleActivity.class,
                awaitStarted(ChooseRoleActivity.class)).setup().get();
        // The role screen stays in use after the child choice, so the same instance can log out.
        click(role, R.id.child_button);
        awaitStarted(RegistrationActivityChild.class);

        click(role, R.id.tv_log_out);
        awaitStarted(WelcomeActivity.class);
        // Logout clears the permanent parent and sets the access token to an empty string.
        assertNull(memory().getParentModelPerm());
        assertEquals("", memory().getAccessToken());
    }

    @Test
    public void wrongPinAndWrongPasswordAreRefused() {
        ParentModel parent = loggedInParent(server);
        // The parent is in both stores and the PIN is 2580, so the PIN screen compares entries
        // against it.
        memory().saveParentModel(parent);
        memory().saveParentModelTemp(parent);
        memory().setPassCode("2580");

        PinCodeActivityNew pin = Robolectric.buildActivity(PinCodeActivityNew.class).setup().get();
        // Four presses of 1 enter 1111, which does not match 2580.
        for (int key : new int[]{R.id.button_num_1, R.id.button_num_1, R.id.button_num_1, R.id.button_num_1}) {
            click(pin, key);
        }
        awaitDialog(text(R.string.pin_mismatch));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        RequestPasswordActivity request = Robolectric.buildActivity(RequestPasswordActivity.class).setup().get();
        type(request, R.id.password_edit_text, "Pogresna1!");
        click(request, R.id.continue_button);
        // A wrong password gives the 401 credentials message, and the screen stays open.
        awaitDialog(text(R.string.network_error_credencial_401));
        assertFalse(request.isFinishing());
    }
}
