/*
 * Shows a selected child's blocked web pages, browsing history and page requests on three
 * swipeable pages, all filled from one network fetch. onCreate sets up the toolbar and starts
 * getWebPages when the parent model check passes, then registers a receiver for child-request
 * broadcasts. The success callback parses the response into pagesRequestHistory and only then
 * calls setUpViewPagerPRH, which builds the adapter and picks the starting page from intent
 * extras. Fragment callbacks are forwarded to the pager's fragments by index, so they rely on the
 * adapter already existing. Refreshes restart the activity with a page index rather than reloading
 * in place.
 */
package com.syvolor.activities.parent_activites;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.adapters.ViewPagerAdapterPRH;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.fragments.BlackListFragment;
import com.syvolor.fragments.BrowsingHistoryFragment;
import com.syvolor.fragments.ChildRequestsFragment;
import com.syvolor.helpers.DateHelper;
import com.syvolor.interfaces.GeneralFragmentApplicationsListenerInterface;
import com.syvolor.interfaces.OnChildRequestsChangedListner;
import com.syvolor.interfaces.OnWebClickListner;
import com.syvolor.interfaces.OnWebListChangedListener;
import com.syvolor.models.ChildRequests;
import com.syvolor.models.PagesRequestHistory;
import com.syvolor.models.WebHistory;
import com.syvolor.models.WebPage;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPagesParentActivity extends BaseActivity implements OnWebClickListner, OnWebListChangedListener,OnChildRequestsChangedListner, GeneralFragmentApplicationsListenerInterface {

    Toolbar toolbar;
    TabLayout tabLayoutPRH;
    ViewPagerAdapterPRH viewPagerAdapterPRH;
    ViewPager viewPagerPRH;
    TextView toolbar_title;
    ProgressBar progressBar;
    TextView toolbar_child_name;
    /**
     * Replaced with a new instance at the start of each successful fetch, so any list the response
     * leaves unset keeps the new instance's default rather than earlier data.
     */
    public PagesRequestHistory pagesRequestHistory = new PagesRequestHistory();
    private BroadcastReceiver receiver;
    private IntentFilter intentFilter;
    /**
     * Guards both registerReceiver and unregisterReceiver, so each runs only when the receiver is
     * in the opposite state.
     */
    private boolean receiverRegistered;
    /**
     * Copied from the from_notification extra in setUpViewPagerPRH and stays false when that extra
     * is absent.
     */
    boolean from_notification = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.web_pages_parent_activity);
        // add back arrow to toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if no support action bar exists, though setSupportActionBar has
        // just supplied one; the title is blanked because toolbar_title shows the text instead.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.web_pages_button));
        toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
        toolbar_child_name = findViewById(R.id.toolbar_child_name);
        progressBar = findViewById(R.id.progress);

        viewPagerPRH = findViewById(R.id.view_pager_webp);
        tabLayoutPRH = findViewById(R.id.tab_layout_webp);
        // Only binds tabs to the pager here; the pager gets its adapter later, in
        // setUpViewPagerPRH, once the fetch succeeds.
        tabLayoutPRH.setupWithViewPager(viewPagerPRH);

        tabLayoutPRH.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPagerPRH.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // When this check fails the fetch never runs, so setUpViewPagerPRH is never reached and
        // the pager has no adapter.
        if(ApplicationController.getInstance().checkParentModel(this)){
            getWebPages();
        }


        intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_ACTION_CHILD_REQUEST");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // requireNonNull throws a NullPointerException for a broadcast with no extras; a
                // missing key just yields an empty string.
                String child_name = Objects.requireNonNull(intent.getExtras()).getString("CHILD_NAME_NOTIFICATION", "");
                String deviceId = intent.getExtras().getString("CHILD_DEVICE_ID_NOTIFICATIONS", "");
                // Restarts this activity on the child requests page, then clears the related
                // notification.
                refreshChildRequestsAppFragment(child_name, deviceId);

                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels the notification whose id is parsed from that string, so it no longer
                // shows once the screen has been reopened.
                notificationManager.cancel(Integer.parseInt("101"));

            }
        };
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; the flag tells onResume that
        // registration is already done.
        registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;


        toolbar_child_name.setVisibility(View.VISIBLE);
        // A null name leaves the layout's text in place, but the colour on the next line is set in
        // every case, whatever its indentation suggests.
        if (ApplicationController.getInstance().getMemoryController().getSelectedChild().getName() != null)
            toolbar_child_name.setText(ApplicationController.getInstance().getMemoryController().getSelectedChild().getName());
                toolbar_child_name.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again only after onStop unregistered it; onCreate has already registered it.
        if (!receiverRegistered) {
            registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
    }

    /**
     * Called only from the fetch success callback, after pagesRequestHistory is filled. Adapter
     * order fixes the page indexes used elsewhere: 0 blacklist, 1 browsing history, 2 child
     * requests.
     */
    public void setUpViewPagerPRH(){
        TabLayout.Tab blackListTab = tabLayoutPRH.newTab();
        TabLayout.Tab browsingHistoryTab = tabLayoutPRH.newTab();
        TabLayout.Tab childRequestsTab = tabLayoutPRH.newTab();
        blackListTab.setText(R.string.applications_toggle_black);
        browsingHistoryTab.setText(R.string.browsing_history);
        childRequestsTab.setText(R.string.child_requests);
        tabLayoutPRH.addTab(blackListTab,0);
        tabLayoutPRH.addTab(browsingHistoryTab,0);
        tabLayoutPRH.addTab(childRequestsTab,0);
        viewPagerAdapterPRH = new ViewPagerAdapterPRH(getSupportFragmentManager());
        viewPagerAdapterPRH.addFrag(BlackListFragment.newInstance(pagesRequestHistory.getWebPagesArrayList()), getString(R.string.applications_toggle_black));
        viewPagerAdapterPRH.addFrag(BrowsingHistoryFragment.newInstance(pagesRequestHistory.getWebHistoryArrayList()), getString(R.string.web_history_tex));
        viewPagerAdapterPRH.addFrag(ChildRequestsFragment.newInstance(pagesRequestHistory.getChildRequestsArrayList()), getString(R.string.child_requests_tex));
        viewPagerPRH.setAdapter(viewPagerAdapterPRH);
        progressBar.setVisibility(View.GONE);

        // The mere presence of from_notification selects page 2, whether its value is true or
        // false.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from_notification")) {
            viewPagerPRH.setCurrentItem(2);
            from_notification = getIntent().getExtras().getBoolean("from_notification");
        }

        // Only a bundle that carries a position selects a tab, so the notification's page above
        // stays chosen.
        Bundle extras = getIntent().getExtras();
        // Only the values 0, 1 and 2 select a tab; any other value leaves the page already chosen.
        if (extras != null && extras.containsKey("PARENT_WEB_FRAGMENT_POSITION")) {
            if (extras.getInt("PARENT_WEB_FRAGMENT_POSITION") == 2) {
                Objects.requireNonNull(tabLayoutPRH.getTabAt(2)).select();
            }

            if (extras.getInt("PARENT_WEB_FRAGMENT_POSITION") == 1) {
                Objects.requireNonNull(tabLayoutPRH.getTabAt(1)).select();
            }
            if (extras.getInt("PARENT_WEB_FRAGMENT_POSITION") == 0) {
                Objects.requireNonNull(tabLayoutPRH.getTabAt(0)).select();
            }
        }


        // Runs last, so a notification state of 2 overrides any tab chosen from the extras above.
        if (ApplicationController.getInstance().getMemoryController().getNotificationState() == 2) {
            viewPagerPRH.setCurrentItem(2);
        }
    }
    /**
     * Shows the progress bar and sends a GET for the selected child; the result comes back
     * asynchronously in one of the two callbacks below.
     */
    public void getWebPages(){
        RestNetworkDAO networkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject object) throws JSONException {

                progressBar.setVisibility(View.GONE);
                pagesRequestHistory = new PagesRequestHistory();

                JSONObject jsonObject = object.getJSONObject("data");
                ArrayList<WebHistory> webHistoryArrayList = new ArrayList<>();
                ArrayList<WebPage> webPagesArrayList = new ArrayList<>();
                ArrayList<ChildRequests> childRequestsArrayList = new ArrayList<>();
                JSONArray jsonArrayChildren = jsonObject.getJSONArray("children");
                // Reads only the first entry of children; a missing key throws JSONException,
                // which this callback declares.
                JSONObject jsonObjectChildren = jsonArrayChildren.getJSONObject(0);
                JSONArray jsonArrayForbiddenPages = jsonObjectChildren.getJSONArray("forbidden_pages");

                // An empty forbidden list leaves the web pages list unset on pagesRequestHistory,
                // but the local list still exists (empty) for the URL matching below.
                if(jsonArrayForbiddenPages.length() != 0){

                    for (int i = 0; i < jsonArrayForbiddenPages.length(); i++) {
                        JSONObject webPages = jsonArrayForbiddenPages.getJSONObject(i);
                        WebPage webPage = new  WebPage();
                        // The child id comes from the selected child in memory, not from the
                        // response, and every forbidden page gets status "2".
                        webPage.setChildId(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId());
                        webPage.setStatus("2");
                        webPage.setId(webPages.getInt("id"));
                        webPage.setUrl(webPages.getString("url"));
                        webPagesArrayList.add(webPage);
                    }
                    pagesRequestHistory.setWebPagesArrayList(webPagesArrayList);
                }

                JSONArray jsonArrayDevices = jsonObjectChildren.getJSONArray("devices");

                // Visits from every device are merged into one history list, in device order and
                // then in response order within each device.
                for (int i = 0; i < jsonArrayDevices.length(); i++) {

                    JSONObject deviceObject = jsonArrayDevices.getJSONObject(i);
                    JSONArray jsonArrayPages = deviceObject.getJSONArray("pages");

                    if(jsonArrayPages.length() != 0){

                        for (int j = 0; j < jsonArrayPages.length(); j++) {

                            JSONObject pageObject = jsonArrayPages.getJSONObject(j);
                            WebHistory webHistory = new WebHistory();
                            webHistory.setTime(DateHelper.getConvertedTime2("Europe/Belgrade",pageObject.getString("date_of_visit")));
                            webHistory.setUrl(pageObject.getString("url"));
                            webHistory.setStatus(0);

                            for (int k = 0; k < webPagesArrayList.size(); k++) {
                                if(webPagesArrayList.get(k).getUrl().equals(webHistory.getUrl())){
                                    webHistory.setStatus(2);
                                }
                            }

                            webHistoryArrayList.add(webHistory);

                        }


                    }

                }

                pagesRequestHistory.setWebHistoryArrayList(webHistoryArrayList);

                // When requests is missing or null the whole block is skipped, so the child
                // requests list stays unset.
                if(!jsonObjectChildren.isNull("requests")){

                    JSONArray jsonArrayRequests = jsonObjectChildren.getJSONArray("requests");
                    if(jsonArrayRequests.length() != 0){

                        for (int i = 0; i < jsonArrayRequests.length(); i++) {

                            JSONObject requestsObject = jsonArrayRequests.getJSONObject(i);
                            ChildRequests childRequests = new ChildRequests();

                            // A null timezone falls back to the device's default zone id.
                            if(requestsObject.isNull("timezone")){

                                TimeZone tz = TimeZone.getDefault();
                                childRequests.setTimeZone(tz.getID());

                            } else {
                                String timeZone = requestsObject.getString("timezone");
                                childRequests.setTimeZone(timeZone);
                            }

                            childRequests.setRequestId(requestsObject.getInt("id"));
                            // Holds the application name at first; the loop below replaces it with
                            // the page URL when page_id matches a forbidden page.
                            childRequests.setAcionId(requestsObject.getString("name_of_application"));
                            childRequests.setUniqueId(requestsObject.getString("page_id"));

                            for (int j = 0; j < webPagesArrayList.size(); j++) {
                                WebPage webPage = webPagesArrayList.get(j);
                                // Example: page_id "7" with a forbidden page of id 7 and URL
                                // "x.com" gives status 2 and action id "x.com". A JSON null
                                // page_id reads as the text "null", and any other non-numeric
                                // value throws NumberFormatException.
                                if(!childRequests.getUniqueId().equals("null") && webPage.getId() == Integer.parseInt(childRequests.getUniqueId())){
                                    childRequests.setActionStatus(2);
                                    childRequests.setAcionId(webPage.getUrl());
                                }
                            }

                            // Requests whose page_id is JSON null are dropped from the list.
                            if(!childRequests.getUniqueId().equals("null"))childRequestsArrayList.add(childRequests);

                        }

                        // Set only when at least one request arrived.
                        pagesRequestHistory.setChildRequestsArrayList(childRequestsArrayList);

                    }

                    progressBar.setVisibility(View.GONE);
                }

                // The pager is built only after all three lists are in place, so each fragment
                // gets its data in newInstance.
                setUpViewPagerPRH();

            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                // On failure the progress bar stays visible and an alert is shown; the pager is
                // never built.
                progressBar.setVisibility(View.VISIBLE);
                showAlertDialogMessage(getResources().getString(R.string.network_error));

            }
        });
        HashMap<String, String> params = new HashMap<>();
        progressBar.setVisibility(View.VISIBLE);
        // parseInt throws NumberFormatException if the selected child's id is not numeric.
        networkDAO.getJsonObject(Urls.generateUrlFetchWebPages(Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId())), params);



    }

    @Override
    public void onWebBrowsingHistoryClicked(WebHistory webHistory) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWebListStateChanged(WebHistory webHistory) {
        // Casts pages 0 to 2 by index, so every fragment must implement this listener, and the
        // call fails with a NullPointerException before the first successful fetch.
        OnWebListChangedListener listenerBL = (OnWebListChangedListener) viewPagerAdapterPRH.getItem(0);
        OnWebListChangedListener listenerBH = (OnWebListChangedListener) viewPagerAdapterPRH.getItem(1);
        OnWebListChangedListener listenerCR = (OnWebListChangedListener) viewPagerAdapterPRH.getItem(2);
        listenerBL.onWebListStateChanged(webHistory);
        listenerBH.onWebListStateChanged(webHistory);
        listenerCR.onWebListStateChanged(webHistory);
    }

    @Override
    public void onBackPressed() {
        // Goes to MainActivityParent explicitly instead of returning to whatever screen opened
        // this one.
        finish();
        stopBroadcastReceiver();
        startActivity(new Intent(this, MainActivityParent.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onResume, which registers the receiver again when the screen comes back.
        stopBroadcastReceiver();
        // Asks ApplicationController to cancel pending requests filed under that tag.
        ApplicationController.getInstance().cancelPendingRequests("https://api.example/prod/get_web ");
    }

    @Override
    public void onChildRequestChangedListner(ChildRequests request) {
        // Only the child requests page (index 2) hears about changed requests.
        OnChildRequestsChangedListner listenerCR = (OnChildRequestsChangedListner) viewPagerAdapterPRH.getItem(2);
        listenerCR.onChildRequestChangedListner(request);
    }

    @Override
    public void refreshAllAppsFragmentVisible() {
        // The progress bar shows on this instance only until finish takes it away.
        progressBar.setVisibility(View.VISIBLE);
        // A refresh starts a new copy of this activity on page 1, in place of this one, rather
        // than reloading the fragments in place.
        Intent intent = new Intent(this, WebPagesParentActivity.class);
        intent.putExtra("PARENT_WEB_FRAGMENT_POSITION", 1);
        startActivity(intent);
        finish();
        // Called after finish so the swap to the new copy uses a quick fade instead of the default
        // transition.
        overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out_quick);
    }

    @Override
    public void refreshChildRequestsAppFragment(String childname, String deviceId) {
        progressBar.setVisibility(View.VISIBLE);
        // Reopens this activity on page 2, in place of this one, and passes the child's name and
        // device id through as extras.
        Intent intent = new Intent(this, WebPagesParentActivity.class);
        intent.putExtra("PARENT_WEB_FRAGMENT_POSITION", 2);
        intent.putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", deviceId);
        intent.putExtra("CHILD_NAME_NOTIFICATION", childname);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out_quick);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy; the flag makes this a no-op when onStop or
        // onBackPressed already did it.
        stopBroadcastReceiver();
        super.onDestroy();
    }

    /**
     * Clearing the flag after unregistering lets onBackPressed, onStop and onDestroy all call
     * this without a second unregisterReceiver throwing IllegalArgumentException, and lets
     * onResume register the same receiver again.
     */
    private void stopBroadcastReceiver(){
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }
}
