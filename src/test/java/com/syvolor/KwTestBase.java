package com.syvolor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.activities.global_activities.LoginActivity;
import com.syvolor.activities.parent_activites.KeywordAlertActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.controllers.MemoryController;
import com.syvolor.server.KeywordRoutes;
import com.syvolor.server.State;
import com.syvolor.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The stand-in on a free loopback port, a parent logged in through it, and waiting for its answers. */
abstract class KwTestBase {
    static final String EMAIL = "roditelj@primer.rs";
    static final String PASSWORD = "Lozinka1!";

    StubServer server;
    State.Child child;
    State.Device device;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
        server.state().addParent(EMAIL, PASSWORD, "381641234567");
        child = server.state().addChild(EMAIL, "Ana");
        device = server.state().addDevice(child, "Anin telefon", "a1b2c3");
    }

    @After
    public void stopServer() {
        ApplicationController.getInstance().getRequestQueue().stop();
        server.stop();
        System.clearProperty("server.url");
    }

    KeywordRoutes phone() {
        return server.area(KeywordRoutes.class);
    }

    static MemoryController memory() {
        return ApplicationController.getInstance().getMemoryController();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs in on the login screen, which selects the (last) child with a device. */
    void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.text_login_cardMail)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.text_login_cardPassword)).setText(PASSWORD);
        login.findViewById(R.id.cardLogin).performClick();
        await(() -> memory().getSelectedChild() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Idles the main looper, where Volley delivers the answers, until the condition holds. */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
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

    /** Types a word into the alert-word screen's add dialog and confirms it. */
    static void addWord(KeywordAlertActivity screen, String word) {
        screen.findViewById(R.id.add_keyword_button).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_keyword)).setText(word);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Lays the list out tall enough for every row and returns each row's text (its TextViews joined by " | "). */
    static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String t = texts(group.getChildAt(i));
                if (!t.isEmpty()) out.append(out.length() > 0 ? " | " : "").append(t);
            }
        }
        return out.toString();
    }
}
