package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvolor.controllers.ApplicationController;
import com.syvolor.controllers.MemoryController;
import com.syvolor.models.ParentModel;
import com.syvolor.server.State;
import com.syvolor.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The backend stand-in on a free loopback port, and waiting for its answers on the main looper. */
abstract class AccountTestBase {
    static final String EMAIL = "roditelj@primer.rs";
    static final String PASSWORD = "Lozinka1!";
    static final String PHONE = "381641234567";

    StubServer server;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
    }

    @After
    public void stopServer() {
        ApplicationController.getInstance().getRequestQueue().stop();
        server.stop();
        System.clearProperty("server.url");
    }

    State state() {
        return server.state();
    }

    static MemoryController memory() {
        return ApplicationController.getInstance().getMemoryController();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Idles the main looper, where Volley delivers the answers, until the condition holds. */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The message of the dialog shown last, or null when it is not showing. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void awaitDialog(String message) {
        await(() -> message.equals(dialogMessage()));
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE…) of the dialog shown last. */
    static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickOk() {
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for the next started screen and checks it is this one. */
    static Intent awaitStarted(Class<? extends Activity> screen) {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A parent account on the stand-in, and the parent as a login stores it on the phone. */
    ParentModel loggedInParent() {
        State.Parent p = state().addParent(EMAIL, PASSWORD, PHONE);
        ParentModel parent = new ParentModel();
        parent.setParentId(String.valueOf(p.id));
        parent.setEmail(EMAIL);
        parent.setPassword(PASSWORD);
        memory().setAccessToken("Bearer " + state().newToken(p));
        return parent;
    }
}
