package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.activities.parent_activites.WebPagesParentActivity;
import com.syvolor.server.State;
import com.syvolor.server.WebRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TimeZone;

/**
 * The web pages screen against the backend stand-in: the parent logs in, then opens the screen
 * on the tab the main screen would ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends TestHost {

    private WebRoutes web;
    private State.Child child;
    private State.Device device;
    /**
     * Read when the test object is built, before any test changes the default zone, so restoreZone
     * can put back the machine's zone for later tests in the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // The server field is already set here, because JUnit runs TestHost's @Before before this
        // subclass's @Before.
        web = server.area(WebRoutes.class);
        State state = server.state();
        // The parent has to exist before a child is added under its e-mail.
        state.addParent(EMAIL, PASSWORD, PHONE);
        child = state.addChild(EMAIL, "Ana");
        device = state.addDevice(child, "Anin telefon", "a1b2c3");
        // The login comes after the child and device exist, so the children it stores on the phone
        // include Ana with her device.
        logInAndKeepParent();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void blockListShowsAddsAndRemovesPages() {
        // Blocked before the screen opens, so the page arrives with the first fetch.
        web.block(child, "kockanje.com");
        WebPagesParentActivity activity = open(0);
        RecyclerView list = activity.findViewById(R.id.dark_recycler);
        assertEquals(List.of("kockanje.com"), rowTexts(list, R.id.web_pages_url));

        // Neither an empty address nor one with a space is accepted; each only shows the
        // invalid-page message.
        addPage(activity, "");
        assertEquals(activity.getString(R.string.not_valid_web_page), infoMessage());
        addPage(activity, "nije adresa");
        assertEquals(activity.getString(R.string.not_valid_web_page), infoMessage());

        // The screen keeps only the host, without www and in lower case, so this address is stored
        // as igrice.rs.
        addPage(activity, "https://www.Igrice.rs/pocetna");
        await(() -> web.blockedUrls(child).contains("igrice.rs") && list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("kockanje.com", "igrice.rs"), rowTexts(list, R.id.web_pages_url));

        // Column 0 taps the row itself, which opens the page in a dialog for removal.
        click(list, 0, 0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The address field is disabled here, so an existing entry can be removed but not edited.
        assertFalse(edit.findViewById(R.id.add_block_website_edit).isEnabled());
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !web.blockedUrls(child).contains("kockanje.com") && list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("igrice.rs"), rowTexts(list, R.id.web_pages_url));
        assertEquals("kockanje.com " + activity.getString(R.string.is_unblocked), infoMessage());
    }

    @Test
    public void browsingHistoryBlocksAVisitedPageAndOpensIt() {
        web.visit(device, "vesti.rs", "2024-05-01 10:00:00");
        WebPagesParentActivity activity = open(1);
        RecyclerView history = activity.findViewById(R.id.browsing_recycler);
        // The history rows come after the spinner is hidden, so the test waits for the row to be
        // laid out.
        await(() -> history.getChildCount() == 1);
        assertEquals(List.of("vesti.rs"), rowTexts(history, R.id.browsing_history));

        // The dialog's title depends on the row: block_this_web for a page that is not blocked.
        click(history, 0, R.id.more_options);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.block_this_web), dialogTitle(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> web.blockedUrls(child).contains("vesti.rs"));
        awaitDialog(activity.getString(R.string.success_blocked_browsing));
        assertEquals(activity.getString(R.string.success_blocked_browsing), infoMessage());
        // The row's icon changes to the blocked icon once the block succeeds.
        assertEquals(R.drawable.ban_app, iconOf(history, 0, R.id.icon_web_history));
        // the block list tab hears of it too
        assertEquals(List.of("vesti.rs"), rowTexts(activity.findViewById(R.id.dark_recycler), R.id.web_pages_url));

        click(history, 0, R.id.more_options);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://vesti.rs", view.getDataString());
    }

    @Test
    public void answeringAWebRequestTakesItOffTheList() {
        // One request is for a page that is already blocked and one is not, so the rows get the
        // blocked and the allowed status icon.
        web.block(child, "kockanje.com");
        web.requestPage(device, "kockanje.com");
        web.requestPage(device, "igrice.rs");
        WebPagesParentActivity activity = open(2);
        RecyclerView requests = activity.findViewById(R.id.child_requests_recycler);
        await(() -> requests.getChildCount() == 2);
        assertEquals(List.of("kockanje.com", "igrice.rs"), rowTexts(requests, R.id.web_pages_url));
        assertEquals(R.drawable.ban_app, iconOf(requests, 0, R.id.status_icon));
        assertEquals(R.drawable.check_ok_icon, iconOf(requests, 1, R.id.status_icon));

        // allow the blocked page the child asked for
        click(requests, 0, R.id.more_options);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.child_request_web_message), dialogTitle(dialog));
        // For a blocked page, the positive button allows it: the block and the request are both
        // removed, and the screen starts itself again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(web.blockedUrls(child).isEmpty());
        assertEquals(1, web.pendingRequests(child).size());

        // the screen opens again on the requests tab, without the answered request
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, again.getIntExtra("PARENT_WEB_FRAGMENT_POSITION", -1));
        // The restart's own intent is reused, so the screen opens on the tab it names.
        WebPagesParentActivity reopened = open(again);
        RecyclerView left = reopened.findViewById(R.id.child_requests_recycler);
        await(() -> left.getChildCount() == 1);
        assertEquals(List.of("igrice.rs"), rowTexts(left, R.id.web_pages_url));

        // refuse the other one: it gets blocked
        click(left, 0, R.id.more_options);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For a page that is not blocked, the same positive button refuses the request by blocking
        // the page.
        await(() -> web.blockedUrls(child).contains("igrice.rs"));
        assertTrue(web.pendingRequests(child).isEmpty());
    }

    @Test
    public void historyShowsTheNewestVisitFirstAndVisitsWithoutATimeLast() {
        // The visits are added out of order, and one has no time: 12:00 should come before 10:00,
        // with the visit without a time last.
        web.visit(device, "skola.rs", "2024-05-01 10:00:00");
        web.visit(device, "bez-vremena.rs", null);
        web.visit(device, "vesti.rs", "2024-05-01 12:00:00");
        WebPagesParentActivity activity = open(1);
        RecyclerView history = activity.findViewById(R.id.browsing_recycler);
        await(() -> history.getChildCount() == 3);
        assertEquals(List.of("vesti.rs", "skola.rs", "bez-vremena.rs"), rowTexts(history, R.id.browsing_history));
    }

    @Test
    public void historyUnblocksABlockedPageAndShowsVisitsInThePhonesTime() {
        // The phone's zone is fixed to UTC so the shown time is the same on any machine;
        // restoreZone puts it back.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        web.block(child, "kockanje.com");
        web.visit(device, "kockanje.com", "2024-05-01 10:00:00");
        WebPagesParentActivity activity = open(1);
        RecyclerView history = activity.findViewById(R.id.browsing_recycler);
        await(() -> history.getChildCount() == 1);
        // the server's time is Belgrade's (UTC+2 in May)
        String visited = ((TextView) history.getChildAt(0).findViewById(R.id.browsing_date)).getText().toString();
        // 10:00 at UTC+2 is 08:00 in UTC, the phone's zone.
        assertTrue(visited, visited.startsWith(activity.getString(R.string.visited)) && visited.endsWith("08:00"));
        assertEquals(R.drawable.ban_app, iconOf(history, 0, R.id.icon_web_history));

        click(history, 0, R.id.more_options);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.unblock_this_web), dialogTitle(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> web.blockedUrls(child).isEmpty());
        awaitDialog("kockanje.com " + activity.getString(R.string.success_unblocked_page));
        assertEquals("kockanje.com " + activity.getString(R.string.success_unblocked_page), infoMessage());
        assertEquals(R.drawable.check_ok_icon, iconOf(history, 0, R.id.icon_web_history));
        // Unblocking from the history also empties the block list tab.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.dark_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void pagesBlockedInThisVisitCanBeRemoved() {
        web.visit(device, "vesti.rs", "2024-05-01 10:00:00");
        web.requestPage(device, "igrice.rs");
        WebPagesParentActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.dark_recycler);
        // blocked on the block list, from the history and by refusing the child's request
        addPage(activity, "tiktok.com");
        await(() -> list.getAdapter().getItemCount() == 1);
        click(activity.findViewById(R.id.browsing_recycler), 0, R.id.more_options);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);
        click(activity.findViewById(R.id.child_requests_recycler), 0, R.id.more_options);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);

        // Row 0 is always the oldest remaining entry, because the pages were added in this order
        // and each one removed leaves the rest in place.
        for (String page : List.of("tiktok.com", "vesti.rs", "igrice.rs")) {
            click(list, 0, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Each removal is confirmed by its own message, which the next loop's tap must follow.
            awaitDialog(page + " " + activity.getString(R.string.is_unblocked));
            assertFalse(web.blockedUrls(child).contains(page));
        }
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void opensWhereReceiversMustSayTheyAreNotExported() {
        // as Android 14 checks it for an app that targets it
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // The property is cleared in finally so that no other test runs with this check on, even
        // when opening fails.
        WebPagesParentActivity activity;
        try {
            activity = open(0);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // A child-request broadcast should make the screen start itself on the requests tab.
        activity.sendBroadcast(new Intent("BROADCAST_ACTION_CHILD_REQUEST").putExtra("CHILD_NAME_NOTIFICATION", "Ana"));
        idle();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("PARENT_WEB_FRAGMENT_POSITION", -1));
    }

    @Test
    public void aChildRequestReopensTheScreenOnceAlsoAfterTheScreenCameBack() {
        ActivityController<WebPagesParentActivity> controller = Robolectric.buildActivity(WebPagesParentActivity.class).setup();
        WebPagesParentActivity activity = controller.get();
        await(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        Intent request = new Intent("BROADCAST_ACTION_CHILD_REQUEST").putExtra("CHILD_NAME_NOTIFICATION", "Ana");
        activity.sendBroadcast(request);
        idle();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("PARENT_WEB_FRAGMENT_POSITION", -1));
        // Exactly one start for each broadcast, so only one receiver is listening.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the parent leaves the screen and comes back to it
        controller.pause().stop().restart().resume();
        activity.sendBroadcast(request);
        idle();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("PARENT_WEB_FRAGMENT_POSITION", -1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedFetchLeavesTheSpinnerAndSaysSo() {
        // A token that newToken never issued, so the first fetch fails.
        memory().setAccessToken("Bearer ungueltig");
        WebPagesParentActivity activity = Robolectric.buildActivity(WebPagesParentActivity.class).setup().get();
        awaitDialog(activity.getString(R.string.network_error));
        assertEquals(activity.getString(R.string.network_error), infoMessage());
        // After a failed fetch the spinner stays on screen and the tabs are never set up, which
        // leaves the pager without an adapter.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertNull(((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager_webp)).getAdapter());
    }

    // ---- helpers ----

    /** The screen as the main screen opens it on a tab, once the child's pages have come. */
    private WebPagesParentActivity open(int tab) {
        // Tab numbers as in the class comment: 0 block list, 1 history, 2 requests.
        return open(new Intent().putExtra("PARENT_WEB_FRAGMENT_POSITION", tab));
    }

    private WebPagesParentActivity open(Intent intent) {
        WebPagesParentActivity activity;
        // The stand-in answers while holding its state's lock: held here, the answer comes once
        // the screen is drawn, as over a phone's network.
        synchronized (server.state()) {
            activity = Robolectric.buildActivity(WebPagesParentActivity.class, intent).setup().get();
        }
        // The hidden spinner marks the arrival of the child's pages; the idle that follows lets
        // the tabs bind their rows.
        await(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        idle();
        return activity;
    }

    /**
     * Opens the add dialog, enters the address and confirms; callers await the answer, which can
     * come later.
     */
    private void addPage(Activity activity, String address) {
        activity.findViewById(R.id.add_page_blok).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_block_website_edit)).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The row index counts the views on screen, not adapter positions; viewId 0 taps the row
     * itself.
     */
    private static void click(RecyclerView list, int row, int viewId) {
        // The idle before the tap lets the list lay out rows that were added since the last tap.
        idle();
        View item = list.getChildAt(row);
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
        idle();
    }

    private static List<String> rowTexts(RecyclerView list, int textId) {
        idle();
        List<String> texts = new java.util.ArrayList<>();
        // Only rows laid out on screen are read, so the result matches what the parent sees.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static int iconOf(RecyclerView list, int row, int iconId) {
        idle();
        // The resource id that the row's drawable was made from, as recorded by Robolectric's
        // shadow.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(iconId)).getDrawable()).getCreatedFromResId();
    }

    private static String dialogTitle(AlertDialog dialog) {
        // The dialogs use their own title view, not the dialog's standard title.
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    /** The message of the info dialog on screen, which is then closed. */
    private static String infoMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog is showing, instead of reading the message of one already
        // closed.
        assertTrue(dialog != null && dialog.isShowing());
        dialog.dismiss();
        // The info dialog is a platform AlertDialog, unlike the androidx ones the rows open, so
        // its shadow gives the message.
        return shadowOf((android.app.AlertDialog) dialog).getMessage().toString();
    }
}
