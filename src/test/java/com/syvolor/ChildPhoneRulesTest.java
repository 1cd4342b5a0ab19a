/*
 * Checks the device rules behind activating this phone for a child. A child already holding two
 * devices is refused, either by the list screen from the stored list or by the server at
 * activation. A child whose devices include this phone activates again without gaining a device,
 * and no other child can take it. Each test stores children, taps rows of
 * RegistrationActivityChild and, through activate, grants admin and presses activate.
 */
package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.activities.child_activities.AdvancedPermissionsActivity;
import com.syvolor.activities.child_activities.MainActivityChild;
import com.syvolor.activities.child_activities.RegistrationActivityChild;
import com.syvolor.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules activating a phone rests on: at most two devices a child, and the same phone again. */
@RunWith(RobolectricTestRunner.class)
public class ChildPhoneRulesTest extends ChildPhoneTestBase {

    @Test
    public void aChildWithTwoDevicesTakesNoThird() {
        State.Child ana = child("Ana", "phone-a", "phone-b");
        State.Child marko = child("Marko", "phone-c");
        // In the stored list Ana, row 0, already has two devices, and Marko, row 1, has one.
        storeChildren(ana, marko);
        // Marko got a second device after this phone stored the list: the server refuses.
        server.state().addDevice(marko, "Tablet", "phone-d");
        RegistrationActivityChild registration = Robolectric.buildActivity(RegistrationActivityChild.class).setup().get();
        RecyclerView list = registration.findViewById(R.id.child_list);

        // Ana is refused by the screen itself: a dialog, and no activity started.
        row(list, 0).performClick();
        awaitDialog(text(R.string.max_devices_reached));
        assertNull(shadowOf(registration).getNextStartedActivity());

        row(list, 1).performClick();
        // Marko passes the screen's check, but the server counts two devices and refuses; the
        // toast shows error_code_max_device and no device model is saved.
        activate(awaitStarted(registration, AdvancedPermissionsActivity.class));
        await(() -> text(R.string.error_code_max_device).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, marko.devices.size());
        assertNull(memory().getDeviceModel());
    }

    @Test
    public void aChildWithoutDevicesOpensAfterAFullOneWasTapped() {
        // Marko, row 0, is full; Ana, row 1, has none.
        State.Child marko = child("Marko", "phone-a", "phone-b");
        State.Child ana = child("Ana");
        storeChildren(marko, ana);
        RegistrationActivityChild registration = Robolectric.buildActivity(RegistrationActivityChild.class).setup().get();
        RecyclerView list = registration.findViewById(R.id.child_list);

        row(list, 0).performClick();
        awaitDialog(text(R.string.max_devices_reached));
        // After the refusal, tapping Ana still opens the permissions screen, and the selected
        // child saved is Ana.
        row(list, 1).performClick();
        awaitStarted(registration, AdvancedPermissionsActivity.class);
        assertEquals("Ana", memory().getSelectedChild().getName());
    }

    @Test
    public void thePhoneOfAChildStaysItsDeviceAndNoOtherChildTakesIt() {
        // Ana's second device is this phone; Marko has none.
        State.Child ana = child("Ana", "phone-a", PHONE_ID);
        State.Child marko = child("Marko");
        storeChildren(ana, marko);
        RegistrationActivityChild registration = Robolectric.buildActivity(RegistrationActivityChild.class).setup().get();
        RecyclerView list = registration.findViewById(R.id.child_list);

        // Marko, row 1, tries to take this phone; the server refuses with
        // error_code_already_active_device and Marko keeps zero devices.
        row(list, 1).performClick();
        activate(awaitStarted(registration, AdvancedPermissionsActivity.class));
        await(() -> text(R.string.error_code_already_active_device).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, marko.devices.size());

        // Ana has two devices, but one is this phone: no limit, and no third device.
        row(list, 0).performClick();
        // Ana activates despite two devices, since one is this phone; the count stays 2, the
        // stored id is that of her second device, and the already-registered flag ends false.
        AdvancedPermissionsActivity permissions = activate(awaitStarted(registration, AdvancedPermissionsActivity.class));
        awaitStarted(permissions, MainActivityChild.class);
        assertEquals(2, ana.devices.size());
        assertEquals(ana.devices.get(1).id, memory().getDeviceModel().getDeviceId());
        assertFalse(memory().getIsDevaceAllreadyRegistred());
    }

    /**
     * Builds the permissions screen from the Intent, grants admin, presses activate, and returns
     * the screen so callers can wait for what it starts.
     */
    private static AdvancedPermissionsActivity activate(Intent toPermissions) {
        AdvancedPermissionsActivity permissions = Robolectric.buildActivity(AdvancedPermissionsActivity.class, toPermissions).setup().get();
        ChildPhoneJobsTest.grantAdmin(permissions);
        click(permissions, R.id.activate_button);
        return permissions;
    }
}
