package com.syvolor;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.activities.parent_activites.KeywordAlertActivity;
import com.syvolor.server.KeywordRoutes;
import com.syvolor.server.State;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The stand-in (TestHost) with a parent whose child Ana has a phone, for a parent who logs in through it. */
abstract class KwTestBase extends TestHost {
    State.Child child;
    State.Device device;

    @Before
    public void addParentWithChild() {
        server.state().addParent(EMAIL, PASSWORD, PHONE);
        child = server.state().addChild(EMAIL, "Ana");
        device = server.state().addDevice(child, "Anin telefon", "a1b2c3");
    }

    KeywordRoutes phone() {
        return server.area(KeywordRoutes.class);
    }

    /** Types a word into the alert-word screen's add dialog and confirms it. */
    static void addWord(KeywordAlertActivity screen, String word) {
        screen.findViewById(R.id.add_keyword_button).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_keyword)).setText(word);
        clickOk();
    }

    /** Lays the list out tall enough for every row and returns each row's text (its texts joined by " | "). */
    static List<String> rows(RecyclerView list) {
        layOut(list, 1080, 100000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", texts(list.getChildAt(i))));
        }
        return rows;
    }
}
