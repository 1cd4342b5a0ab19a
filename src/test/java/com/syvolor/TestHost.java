package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvolor.activities.global_activities.ChooseRoleActivity;
import com.syvolor.activities.global_activities.LoginActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.controllers.MemoryController;
import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.models.ParentModel;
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

/**
 * What the tests share: the backend stand-in on a free loopback port for each test, the parent it
 * knows and a login through the login screen, and waiting on the main looper for its answers.
 */
public abstract class TestHost {
    static final String EMAIL = "roditelj@primer.rs";
    static final String PASSWORD = "Lozinka1!";
    static final String PHONE = "381641234567";

    StubServer server;

    @Before
    public void startStandIn() throws IOException {
        server = startServer(0);
    }

    @After
    public void stopStandIn() {
        stopServer(server);
    }

    /**
     * The stand-in on this port (0: a free one) as the app's server, and the permission the start
     * screen asks for granted.
     */
    public static StubServer startServer(int port) throws IOException {
        StubServer server = StubServer.start(port);
        System.setProperty("server.url", server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
        return server;
    }

    public static void stopServer(StubServer server) {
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

    /** A parent account on the stand-in, and the parent as a login stores it on the phone. */
    static ParentModel loggedInParent(StubServer server) {
        State.Parent p = server.state().addParent(EMAIL, PASSWORD, PHONE);
        ParentModel parent = new ParentModel();
        parent.setParentId(String.valueOf(p.id));
        parent.setEmail(EMAIL);
        parent.setPassword(PASSWORD);
        memory().setAccessToken("Bearer " + server.state().newToken(p));
        return parent;
    }

    /** The child as the login stores it. */
    static ChildModel model(State.Child child) {
        ChildModel model = new ChildModel();
        model.setName(child.name);
        model.setChildId(String.valueOf(child.id));
        model.setParentId(String.valueOf(child.parent.id));
        if (!child.devices.isEmpty()) {
            List<DeviceModel> devices = new ArrayList<>();
            for (State.Device d : child.devices) devices.add(device(d));
            model.setDeviceModelList(devices);
        }
        return model;
    }

    static DeviceModel device(State.Device d) {
        DeviceModel device = new DeviceModel();
        device.setDeviceId(d.id);
        device.setChildId(d.child.id);
        device.setName(d.name);
        device.setDeviceNativeId(d.deviceId);
        return device;
    }

    /** The children stored on this phone, as after the parent's login. */
    static List<ChildModel> storeChildren(State.Child... children) {
        List<ChildModel> list = new ArrayList<>();
        for (State.Child c : children) list.add(model(c));
        memory().saveChildsList(list);
        return list;
    }

    /** Opens the login screen, enters the parent's e-mail and this password, and taps to log in. */
    static LoginActivity submitLogin(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.text_login_cardMail, EMAIL);
        type(login, R.id.text_login_cardPassword, password);
        click(login, R.id.cardLogin);
        return login;
    }

    /** Logs the parent in on the login screen, which stores the children (selecting the last one with a device) and opens the role choice. */
    static void logInParent() {
        submitLogin(PASSWORD);
        awaitStarted(ChooseRoleActivity.class);
    }

    /** Logs in, then keeps the parent as HandleChildActivationActivity does once the phone is chosen as the parent's. */
    static void logInAndKeepParent() {
        logInParent();
        memory().saveParentModel(memory().getParentModelTemp());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where Volley delivers the answers, until the condition holds (at most 30 s). */
    public static void await(BooleanSupplier condition) {
        await(condition, TestHost::idle);
    }

    /** The same, running the main looper by this step. */
    static void await(BooleanSupplier condition, Runnable step) {
        long deadline = System.currentTimeMillis() + 30000;
        step.run();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= deadline) {
                String message = dialogMessage();
                fail("timed out" + (message == null ? "" : ", last message: " + message));
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            step.run();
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
    public static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    static void clickOk() {
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Checks that the screen started last is this one. */
    static Intent assertStarted(Class<? extends Activity> screen) {
        return assertStarted(RuntimeEnvironment.getApplication(), screen);
    }

    static Intent assertStarted(ContextWrapper from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the next started screen and checks it is this one. */
    static Intent awaitStarted(Class<? extends Activity> screen) {
        return awaitStarted(RuntimeEnvironment.getApplication(), screen);
    }

    /** Waits for the next screen this context (the app, an activity) starts and checks it is this one. */
    static Intent awaitStarted(ContextWrapper from, Class<? extends Activity> screen) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return assertStarted(from, screen);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Measures the view at this size and lays it out there. */
    static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The texts a view shows, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
