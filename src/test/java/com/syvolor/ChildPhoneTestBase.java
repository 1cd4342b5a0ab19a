package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.controllers.ApplicationController;
import com.syvolor.controllers.MemoryController;
import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.models.ParentModel;
import com.syvolor.server.State;
import com.syvolor.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The backend stand-in on a free loopback port, a parent logged in on this phone as LoginActivity
 * stores it, this phone's ANDROID_ID, and waiting for answers on the main looper.
 */
abstract class ChildPhoneTestBase {
    static final String EMAIL = "roditelj@primer.rs";
    static final String PASSWORD = "Lozinka1!";
    static final String PHONE_ID = "a1b2c3d4e5f60718";

    StubServer server;
    State.Parent parent;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, PHONE_ID);
        parent = server.state().addParent(EMAIL, PASSWORD, "381641234567");
        ParentModel parentModel = new ParentModel();
        parentModel.setParentId(String.valueOf(parent.id));
        parentModel.setEmail(EMAIL);
        parentModel.setPassword(PASSWORD);
        memory().saveParentModelTemp(parentModel);
        memory().saveParentModelPerm(parentModel);
        memory().setAccessToken("Bearer " + server.state().newToken(parent));
    }

    @After
    public void stopServer() {
        ApplicationController.getInstance().getRequestQueue().stop();
        server.stop();
        System.clearProperty("server.url");
    }

    static MemoryController memory() {
        return ApplicationController.getInstance().getMemoryController();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A child of the parent on the server, with devices of these phone ids. */
    State.Child child(String name, String... phoneIds) {
        State.Child child = server.state().addChild(EMAIL, name);
        for (String phoneId : phoneIds) server.state().addDevice(child, "Telefon", phoneId);
        return child;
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
    static void storeChildren(State.Child... children) {
        List<ChildModel> list = new ArrayList<>();
        for (State.Child c : children) list.add(model(c));
        memory().saveChildsList(list);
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

    /** Waits for the next screen the activity starts and checks it is this one. */
    static Intent awaitStarted(Activity from, Class<? extends Activity> screen) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at this position of a list, laid out. */
    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
