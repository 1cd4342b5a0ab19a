/*
 * Runs three parent screens, alert words, the activity log, and contacts with messages and calls,
 * against data seeded on the server through phone() before logInParent. Each test waits for a
 * screen's list to fill, reads its rows as text through rows(), and checks what the screen shows
 * and what the server does afterwards. pullUp performs the load-more gesture of SwipyRefreshLayout
 * with raw touch events and finishes its animation by reflection.
 */
package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.syvolor.activities.parent_activites.ContactsSmsCallsActivity;
import com.syvolor.activities.parent_activites.KeywordAlertActivity;
import com.syvolor.activities.parent_activites.LogsHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

/** The three jobs of the area, one each, through the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KwJobsTest extends KwTestBase {

    @Test
    public void addSeeAndDeleteAlertWords() {
        logInParent();
        KeywordAlertActivity screen = Robolectric.buildActivity(KeywordAlertActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Waits until the dialog shown on opening is dismissed before adding words.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Two spaces are rejected with keyword_too_small.
        addWord(screen, "  ");
        awaitDialog(text(R.string.keyword_too_small));
        addWord(screen, "droga");
        awaitDialog(text(R.string.keyword_add_success));
        assertEquals(List.of("droga"), rows(list));
        // Once added, the server reports "droga" as used on the device; after deletion the same
        // check returns false.
        assertTrue(phone().wordUsed(device, "2024-03-05 10:00:00", "droga", "Viber"));

        // a new visit shows the words the server keeps
        screen = Robolectric.buildActivity(KeywordAlertActivity.class).setup().get();
        RecyclerView again = screen.findViewById(R.id.recycler_view);
        await(() -> again.getAdapter().getItemCount() == 1);
        rows(again);
        // Tapping a word asks to confirm its deletion; the positive button confirms.
        again.getChildAt(0).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        awaitDialog(text(R.string.keyword_delete_success));
        assertEquals(List.of(), rows(again));
        assertFalse(phone().wordUsed(device, "2024-03-05 11:00:00", "droga", "Viber"));
    }

    @Test
    public void readActivityLogPageByPage() throws Exception {
        // Twelve visits, at hours 01 to 12, to strana1 to strana12.
        for (int i = 1; i <= 12; i++) {
            phone().pageVisited(device, String.format("2024-03-05 %02d:00:00", i), "https://strana" + i + ".rs");
        }
        logInParent();
        LogsHistoryActivity screen = Robolectric.buildActivity(LogsHistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The first page holds 10 rows, newest first: strana12 down to strana3.
        await(() -> list.getAdapter().getItemCount() == 10);
        List<String> rows = rows(list);
        assertTrue(rows.get(0), rows.get(0).contains("https://strana12.rs"));
        assertTrue(rows.get(9), rows.get(9).contains("https://strana3.rs"));

        // Scrolling to the last row and pulling up asks for the next page; the list grows to 12,
        // ending with the oldest, strana1.
        list.scrollToPosition(9);
        idle();
        pullUp(screen.findViewById(R.id.swipe_recycler_view));
        await(() -> list.getAdapter().getItemCount() == 12);
        rows = rows(list);
        assertTrue(rows.get(11), rows.get(11).contains("https://strana1.rs"));
    }

    @Test
    public void dialContactFromCallsMessagesAndContacts() {
        // One contact, one SMS from another number, and one call of 65 seconds from the contact's
        // number.
        phone().contact(device, "2024-03-05 09:00:00", "Mama", "0641111111", false);
        phone().sms(device, "2024-03-05 09:30:00", "0642222222", "Gde si?", false);
        phone().call(device, "2024-03-05 10:00:00", 1, "0641111111", 65);
        logInParent();
        ContactsSmsCallsActivity screen = Robolectric.buildActivity(ContactsSmsCallsActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Once the pager has an adapter, idling lets its pages lay out, so the contacts and
        // messages lists can be found.
        await(() -> pager.getAdapter() != null);
        idle();
        assertEquals(List.of("Mama | 0641111111"), rows(screen.findViewById(R.id.contacts_logs_recycler)));
        List<String> messages = rows(screen.findViewById(R.id.sms_logs_recycler));
        assertTrue(messages.get(0), messages.get(0).startsWith("0642222222 | Gde si?"));

        // Page 2 holds the call log.
        pager.setCurrentItem(2);
        idle();
        RecyclerView calls = screen.findViewById(R.id.call_logs_recycler);
        List<String> rows = rows(calls);
        // The call's number is shown as the contact name Mama, type 1 as "Dolazni", and 65 seconds
        // as 1:05.
        assertTrue(rows.get(0), rows.get(0).startsWith("Mama | Dolazni | Trajanje: 1:05 | Anin telefon"));
        // Tapping a call asks to dial; confirming starts ACTION_DIAL with a tel: URI of the
        // number.
        calls.getChildAt(0).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0641111111", dial.getDataString());
    }

    /**
     * Drags upwards at the end of the list, as a finger does to load more. Robolectric runs the
     * spinner's animation itself and never calls View.onAnimationEnd, where the layout reports the
     * pull: that call is made here once the animation has run.
     */
    private static void pullUp(SwipyRefreshLayout layout) throws Exception {
        // All events share one timestamp; only the coordinates change.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // Moves from y 380 to -1000 in 20-pixel steps, 70 move events, then lifts the finger at
        // -1000.
        for (int y = 380; y >= -1000; y -= 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -1000, 0));
        // The release must leave the layout refreshing, or the gesture was not taken as a pull.
        assertTrue(layout.isRefreshing());
        // Advancing the main looper by one second lets the spinner's animation run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // onAnimationEnd is protected on View, so it is reached by reflection with setAccessible.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Every child but the RecyclerView gets the call, so only the spinner views report the end
        // of the animation.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (!(layout.getChildAt(i) instanceof RecyclerView)) animationEnd.invoke(layout.getChildAt(i));
        }
    }
}
