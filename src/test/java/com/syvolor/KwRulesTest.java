/*
 * Checks the parent screens for activity logs, alert words, and calls and messages. The data comes
 * from entries that phone() records on the server for the child's device, after logInParent() has
 * stored the account. Each test seeds entries first, then logs in, then builds the activity and
 * waits with await() until the list's adapter reaches the expected count. Only then does it read
 * rows(), which lays the list out and joins each row's texts with " | ". Tests that read clock
 * times set the default zone and rely on restoreZone to put the saved one back afterward.
 */
package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syvolor.activities.parent_activites.ContactsSmsCallsActivity;
import com.syvolor.activities.parent_activites.KeywordAlertActivity;
import com.syvolor.activities.parent_activites.LogsHistoryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

/** The rules the area's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class KwRulesTest extends KwTestBase {
    /**
     * Captured when the test instance is built, before any test changes the default zone, so that
     * restoreZone can undo TimeZone.setDefault. Without it, a zone set here would stay in force
     * for later tests in the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Each kind of log entry has its own text: "title | description | time" (the first row also shows the day). */
    @Test
    public void eachLogKindHasItsOwnText() {
        // Entry times are wall-clock strings, and the rows show them as read in the default zone.
        // Fixing that zone makes 08:01 show as "08:01" whatever zone the machine runs in.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Belgrade"));
        // The last flag picks the variant of each kind, as the expected rows show: apps installed
        // (false) or removed (true), requests asked or approved, contacts added or deleted, SMS
        // received or sent, zones entered or left. Call types 1, 2 and 3 give incoming, outgoing
        // and missed.
        phone().appInstalled(device, "2024-03-05 08:01:00", "Viber", "com.viber", false);
        phone().appInstalled(device, "2024-03-05 08:02:00", "Igra", "com.igra", true);
        phone().request(device, "2024-03-05 08:03:00", "TikTok", "com.tiktok", null, false);
        phone().request(device, "2024-03-05 08:04:00", null, null, "https://igre.rs", true);
        phone().contact(device, "2024-03-05 08:05:00", "Mama", "0641111111", false);
        phone().contact(device, "2024-03-05 08:06:00", "Mama", "0641111111", true);
        phone().sms(device, "2024-03-05 08:07:00", "0642222222", "Zdravo", false);
        phone().sms(device, "2024-03-05 08:08:00", "0643333333", "Ćao", true);
        phone().call(device, "2024-03-05 08:09:00", 1, "0644444444", 30);
        phone().call(device, "2024-03-05 08:10:00", 2, "0645555555", 60);
        phone().call(device, "2024-03-05 08:11:00", 3, "0646666666", 0);
        phone().pageVisited(device, "2024-03-05 08:12:00", "https://skola.rs");
        phone().geofence(device, "2024-03-05 08:13:00", "Škola", 5, false);
        phone().geofence(device, "2024-03-05 08:14:00", "Škola", 5, true);
        // The word is on the child's list before wordUsed reports it at 08:15, which makes that
        // entry the newest of the fifteen.
        phone().addWord(child, "droga");
        logInParent();
        assertTrue(phone().wordUsed(device, "2024-03-05 08:15:00", "droga", "Viber"));

        LogsHistoryActivity screen = Robolectric.buildActivity(LogsHistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The screen loads ten entries first. fetchActivityLogs then appends the remaining five,
        // giving fifteen rows in newest-first order from 08:15 down to 08:01.
        await(() -> list.getAdapter().getItemCount() == 10);
        screen.fetchActivityLogs();
        await(() -> list.getAdapter().getItemCount() == 15);
        List<String> rows = rows(list);
        String[] expected = {
                "Upotrebljena reč za upozorenje na uređaju Anin telefon | Reč: droga | 08:15",
                "Ana je izašao/la iz zone Škola | Uređaj: Anin telefon | 08:14",
                "Ana je ušao/la u zonu Škola | Uređaj: Anin telefon | 08:13",
                "Ana je posetio/la veb stranicu na uređaju Anin telefon | Stranica: https://skola.rs | 08:12",
                "Propušten poziv na uređaju Anin telefon | Pozivalac: 0646666666 | 08:11",
                "Odlazni poziv sa uređaja Anin telefon | Pozvani broj: 0645555555 | 08:10",
                "Dolazni poziv na uređaju Anin telefon | Pozivalac: 0644444444 | 08:09",
                "Ana je poslao/la SMS poruku sa uređaja Anin telefon | Primalac: 0643333333 | 08:08",
                "Ana je primio/la SMS poruku na uređaju Anin telefon | Pošiljalac: 0642222222 | 08:07",
                "Ana je obrisao/la kontakt sa uređaja Anin telefon | Kontakt: Mama | 08:06",
                "Ana je dodao/la kontakt na uređaju Anin telefon | Kontakt: Mama | 08:05",
                "Zahtev za veb stranicu je odobren na uređaju Anin telefon | Stranica: https://igre.rs | 08:04",
                "Ana traži dozvolu za aplikaciju na uređaju Anin telefon | Aplikacija: TikTok | 08:03",
                "Ana je uklonio/la aplikaciju sa uređaja Anin telefon | Aplikacija: Igra | 08:02",
                "Ana je instalirao/la aplikaciju na uređaju Anin telefon | Aplikacija: Viber | 08:01"};
        // Only the newest row carries the day in front of its text, so it is checked by suffix.
        // Every other row must match its expected text exactly.
        assertTrue(rows.get(0), rows.get(0).endsWith(" | " + expected[0]));
        for (int i = 1; i < expected.length; i++) {
            assertEquals(expected[i], rows.get(i));
        }
    }

    /** An entry of a kind the app does not know shows its day only, among the others. */
    @Test
    public void anUnknownLogKindShowsItsDayOnly() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Belgrade"));
        phone().pageVisited(device, "2024-03-05 08:12:00", "https://skola.rs");
        // Kind 8 matches none of the kinds used above and is newer than the page visit, so it
        // becomes row 0.
        phone().otherEntry(device, "2024-03-05 08:20:00", 8);
        logInParent();
        LogsHistoryActivity screen = Robolectric.buildActivity(LogsHistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 2);
        List<String> rows = rows(list);
        // Row 0 must show a day (it holds the year) yet no " | ", so no title, description or time
        // was produced for it.
        assertTrue(rows.get(0), rows.get(0).contains("2024") && !rows.get(0).contains(" | "));
        // The known entry beside it keeps its usual three parts and, not being the first row,
        // shows no day.
        assertEquals("Ana je posetio/la veb stranicu na uređaju Anin telefon | Stranica: https://skola.rs | 08:12", rows.get(1));
    }

    /** Pages hold the selected child's entries only; a pull past the last page adds nothing. */
    @Test
    public void logPagesEndAndHoldOnlyTheSelectedChild() {
        // Ten visits from 01:00 to 10:00 fill exactly one page of ten.
        for (int i = 1; i <= 10; i++) {
            phone().pageVisited(device, String.format("2024-03-05 %02d:00:00", i), "https://strana" + i + ".rs");
        }
        // A second child with its own device gets a later visit. If the list mixed children, that
        // entry would sort to the top and break the check on row 0.
        phone().pageVisited(server.state().addDevice(server.state().addChild(EMAIL, "Marko"), "Markov telefon", "d4"),
                "2024-03-06 10:00:00", "https://marko.rs");
        logInParent();
        // the login selects the last child with a device: the parent picks Ana again
        memory().setSelectedChild(memory().getChildList().get(0));
        LogsHistoryActivity screen = Robolectric.buildActivity(LogsHistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // PAGE reads 2 once the first page has arrived. The next fetch asks for the second page,
        // which is empty; PAGE still moves to 3 while the count stays at 10.
        await(() -> screen.PAGE == 2);
        screen.fetchActivityLogs();
        await(() -> screen.PAGE == 3);
        assertEquals(10, list.getAdapter().getItemCount());
        // The newest row belongs to the selected child, which shows the other child's later entry
        // was never fetched.
        assertTrue(rows(list).get(0).contains("https://strana10.rs"));
    }

    /** A word must keep 3 characters once trimmed and must not be on the list already (exact match). */
    @Test
    public void alertWordRules() {
        phone().addWord(child, "droga");
        logInParent();
        KeywordAlertActivity screen = Robolectric.buildActivity(KeywordAlertActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 1);

        // Trimmed, " ab " is two characters and is refused; untrimmed it would have four and pass.
        addWord(screen, " ab ");
        awaitDialog(text(R.string.keyword_too_small));
        // An exact copy of a listed word is refused.
        addWord(screen, "droga");
        awaitDialog(text(R.string.keyword_exist));
        // A word differing only in case counts as new, so the check is case-sensitive. The new
        // word is appended after the old one.
        addWord(screen, "Droga");
        awaitDialog(text(R.string.keyword_add_success));
        assertEquals(List.of("droga", "Droga"), rows(list));
    }

    /** A call of another type (here rejected) shows no call type, also in a row that showed one before. */
    @Test
    public void aRejectedCallShowsNoCallType() {
        // Eight incoming calls from 11:00 to 18:00 are all newer than the 09:00 call below. That
        // call therefore sorts last, and its row is bound only after scrolling.
        for (int i = 1; i <= 8; i++) {
            phone().call(device, String.format("2024-03-05 %02d:00:00", 10 + i), 1, "064000000" + i, 10);
        }
        phone().call(device, "2024-03-05 09:00:00", 5, "0647777777", 0);
        logInParent();
        ContactsSmsCallsActivity screen = Robolectric.buildActivity(ContactsSmsCallsActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        pager.setCurrentItem(2);
        idle();
        RecyclerView calls = screen.findViewById(R.id.call_logs_recycler);
        // a phone's screen: the rows scrolled away are used again for the rows that come
        layOut(calls, 1080, 400);
        // Each 100-pixel scroll is followed by a layout so that scrolled-off rows are recycled.
        // The loop stops at the bottom or after 40 steps, so it always ends.
        for (int i = 0; i < 40 && calls.canScrollVertically(1); i++) {
            calls.scrollBy(0, 100);
            layOut(calls, 1080, 400);
        }
        // The bottom child is the oldest call, bound into a holder that earlier showed an incoming
        // call.
        View last = calls.getChildAt(calls.getChildCount() - 1);
        List<String> row = texts(last);
        // The number comes first and no incoming label is left over from the reused holder; the
        // icon check below shows the type image was cleared too.
        assertTrue(row.toString(), row.get(0).equals("0647777777") && !row.contains(text(R.string.incoming)));
        assertEquals(null, ((ImageView) last.findViewById(R.id.icon_call_type)).getDrawable());
    }

    /** Calls and messages newest first, those without a time last, a call named from the phone's contacts; no number, no dialing. */
    @Test
    public void callsAndMessagesNewestFirstAndDialOnlyWithANumber() {
        // The stored contact lets the missed call from the same number show the contact's name
        // instead of the number.
        phone().contact(device, "2024-03-05 08:00:00", "Tata", "0641111111", false);
        phone().call(device, "2024-03-05 09:00:00", 3, "0641111111", 0);
        phone().call(device, null, 2, "0649999999", 5);
        // The newest call has an empty number, so its row begins with the type label.
        phone().call(device, "2024-03-05 11:00:00", 1, "", 10);
        phone().sms(device, "2024-03-05 10:00:00", "0642222222", "Prva", false);
        phone().sms(device, null, "0649999999", "Bez vremena", false);
        phone().sms(device, "2024-03-05 12:00:00", "0643333333", "Druga", true);
        logInParent();
        ContactsSmsCallsActivity screen = Robolectric.buildActivity(ContactsSmsCallsActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);

        pager.setCurrentItem(1);
        idle();
        RecyclerView messages = screen.findViewById(R.id.sms_logs_recycler);
        List<String> rows = rows(messages);
        // Rows go newest first: the 12:00 message, then the 10:00 one, then the one without a
        // time. Times show as day.month.year hours:minutes.
        assertEquals("0643333333 | Druga | 05.03.2024 12:00", rows.get(0));
        assertEquals("0642222222 | Prva | 05.03.2024 10:00", rows.get(1));
        assertTrue(rows.get(2), rows.get(2).startsWith("0649999999 | Bez vremena"));
        // Tapping the 10:00 row and confirming the dialog starts an activity whose data is a tel:
        // URI of that sender's number.
        messages.getChildAt(1).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:0642222222", dial.getDataString());

        pager.setCurrentItem(2);
        idle();
        RecyclerView calls = screen.findViewById(R.id.call_logs_recycler);
        rows = rows(calls);
        // The empty-number call shows only its type and duration, with 10 seconds written as 0:10.
        // The missed call takes the contact's name, and the untimed outgoing call comes last.
        assertTrue(rows.get(0), rows.get(0).startsWith("Dolazni | Trajanje: 0:10"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Tata | Propušten | Trajanje: 0:00"));
        assertTrue(rows.get(2), rows.get(2).startsWith("0649999999 | Odlazni"));
        // Tapping the row with no number shows the not-possible dialog and starts no activity.
        calls.getChildAt(0).performClick();
        awaitDialog(text(R.string.not_possible));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
