package com.syvolor;

import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.models.ParentModel;
import com.syvolor.server.State;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The backend stand-in (TestHost), a parent logged in on this phone as LoginActivity stores it,
 * and this phone's ANDROID_ID.
 */
abstract class ChildPhoneTestBase extends TestHost {
    static final String PHONE_ID = "a1b2c3d4e5f60718";

    State.Parent parent;

    @Before
    public void logParentInOnThisPhone() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, PHONE_ID);
        ParentModel parentModel = loggedInParent(server);
        parent = server.state().parent(EMAIL);
        memory().saveParentModelTemp(parentModel);
        memory().saveParentModelPerm(parentModel);
    }

    /** A child of the parent on the server, with devices of these phone ids. */
    State.Child child(String name, String... phoneIds) {
        State.Child child = server.state().addChild(EMAIL, name);
        for (String phoneId : phoneIds) server.state().addDevice(child, "Telefon", phoneId);
        return child;
    }

    /** The row at this position of a list, laid out. */
    static View row(RecyclerView list, int position) {
        idle();
        layOut(list, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
