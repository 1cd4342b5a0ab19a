/*
 * Shows a parent's view of one child's applications, grouped by category per device, in two tabs:
 * all apps and the child's requests. The network callback in fetchChildApps turns the response
 * into DeviceModel objects, saves the forbidden category lists through the memory controller, and
 * then either opens the device chooser or calls setUpViewPager. setUpViewPager builds a fresh
 * pager adapter with both fragments for the chosen device. The static selectedDevicePositionTemp,
 * with 99 meaning no device picked yet, outlives each instance, so the refresh methods can restart
 * the screen and keep the choice until onBackPressed resets it. A broadcast receiver for
 * child-request notifications is registered in onCreate, dropped in onStop and restored in
 * onResume, with receiverRegistered keeping the register and unregister calls paired.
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.adapters.DevicesAdapter;
import com.syvolor.adapters.ViewPagerAdapterPRH;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.fragments.AllAppsFragment;
import com.syvolor.fragments.ChildRequestsAppFragment;
import com.syvolor.interfaces.FragmentLifecycle;
import com.syvolor.interfaces.GeneralFragmentApplicationsListenerInterface;
import com.syvolor.interfaces.OnAppsClickListener;
import com.syvolor.interfaces.OnAppsListChangedListener;
import com.syvolor.interfaces.OnChildRequestsChangedListner;
import com.syvolor.models.AppCategoryModel;
import com.syvolor.models.ApplicationModel;
import com.syvolor.models.ChildRequests;
import com.syvolor.models.DeviceModel;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own fragments: list and request changes are forwarded to the pages,
 * and refresh requests restart the activity with tab, child and device extras.
 */
public class ApplicationsActivityParent extends BaseActivity implements OnAppsClickListener,
                OnAppsListChangedListener, OnChildRequestsChangedListner, GeneralFragmentApplicationsListenerInterface {

        ViewPager viewPager;
        TabLayout tabLayout;
        /**
         * Replaced by a new adapter on every setUpViewPager call, and null until the first one, so
         * the listener callbacks below that read pages from it must not run before a device has
         * been set up.
         */
        ViewPagerAdapterPRH viewPagerAdapter;
        Toolbar toolbar;
        TextView toolbar_title;
        ProgressBar progressBar;

        CardView currentDeviceContainer;
        TextView currentDeviceSelected;

        /**
         * Device id of the device the pages were last built for; it stays -1 until setUpViewPager
         * first runs.
         */
        int selectedDeviceId = -1;
        /**
         * Filled by the fetch callback, one entry per device of the first child in the response,
         * in response order; the chooser dialog lists names in the same order, so a dialog index
         * is also an index here.
         */
        List<DeviceModel> deviceModelList = new ArrayList<>();

        /**
         * Position passed to both fragments' newInstance calls; it follows
         * selectedDevicePositionTemp only when that holds a real index.
         */
        int selectedDevicePosition = 0;
        /**
         * Static, so it survives finish and the restarts done by the refresh methods; 99 means no
         * device chosen yet, and onBackPressed puts it back to 99.
         */
        public static int selectedDevicePositionTemp = 99;
        private BroadcastReceiver receiver;
        private IntentFilter intentFilter;
        /**
         * True between a registerReceiver call and the matching unregister in
         * stopBroadcastReceiver; it stops the receiver being registered twice or unregistered when
         * it is not registered.
         */
        private boolean receiverRegistered;

        TextView toolbar_child_name;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                ExtensionsKt.updateResources();
                setContentView(R.layout.activity_applications);
                ApplicationController.getInstance().checkParentModel(this);

                progressBar = findViewById(R.id.progress);
                toolbar = findViewById(R.id.toolbar);
                toolbar_title = findViewById(R.id.toolbar_title);

                toolbar_child_name = findViewById(R.id.toolbar_child_name);

                viewPager = findViewById(R.id.view_pager);
                tabLayout = findViewById(R.id.tab_layout);
                currentDeviceContainer = findViewById(R.id.current_device_container);
                currentDeviceSelected = findViewById(R.id.current_device);

                // Ties tab selection and page swipes together before any adapter exists; the
                // adapter is set later in setUpViewPager.
                tabLayout.setupWithViewPager(viewPager);

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                                // Selecting a tab moves the pager to the page with the same index,
                                // so tab order must match the order pages are added to the
                                // adapter.
                                viewPager.setCurrentItem(tab.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                });

                setSupportActionBar(toolbar);
                // The action bar was set on the line above, so it is not null here; its own title
                // is blanked because toolbar_title shows the screen title.
                Objects.requireNonNull(getSupportActionBar()).setTitle("");
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                toolbar_title.setText(getString(R.string.applications_title));
                toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Starts the request whose callback builds the devices and the pages; until then
                // the progress bar stays visible and viewPagerAdapter is null.
                fetchChildApps();

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                                ApplicationModel applicationModel = new ApplicationModel();
                                // Each page fragment must implement FragmentLifecycle or this cast
                                // throws ClassCastException; the fragment is told it is shown
                                // again, with an empty ApplicationModel as its argument.
                                FragmentLifecycle fragmentToShow = (FragmentLifecycle) viewPagerAdapter.getItem(position);
                                fragmentToShow.onResumeFragment(applicationModel);

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                });

                intentFilter = new IntentFilter();
                intentFilter.addAction("BROADCAST_ACTION_CHILD_REQUEST");
                // Handles a child-request notification that arrives while this screen is alive: it
                // selects the named child, finds the device among that child's devices, builds the
                // pages for it, then restarts the screen on the requests tab.
                receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                                // Dismiss the notification
                                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                // Removes the notification with the id parsed from the literal
                                // text before the extras are read.
                                Objects.requireNonNull(notificationManager).cancel(Integer.parseInt("100"));
                                if (intent != null) {
                                        // An intent without extras makes requireNonNull throw
                                        // here; missing keys fall back to the empty string, which
                                        // the checks below treat as not given.
                                        String childName = Objects.requireNonNull(intent.getExtras()).getString("CHILD_NAME_NOTIFICATION", "");
                                        String deviceId = intent.getExtras().getString("CHILD_DEVICE_ID_NOTIFICATIONS", "");
                                        // setChild ignores an empty name, so calling it before the
                                        // emptiness check changes nothing in that case.
                                        setChild(childName);
                                        if (!childName.equals("")) {
                                                if (!deviceId.equals("")) {
                                                        // Scans the selected child's stored device list, not
                                                        // deviceModelList, and compares ids as ints; a
                                                        // deviceId that is not a number makes
                                                        // Integer.parseInt throw NumberFormatException.
                                                        for (int i = 0; i < ApplicationController.getInstance().getMemoryController().getSelectedChild().getDeviceModelList().size(); i++) {
                                                                if (ApplicationController.getInstance().getMemoryController().getSelectedChild().getDeviceModelList().get(i).getDeviceId() == Integer.parseInt(deviceId)) {
                                                                        // Storing the index in the static field lets the
                                                                        // restarted instance, started just below, go
                                                                        // straight to this device.
                                                                        selectedDevicePositionTemp = i;
                                                                        setUpViewPager(ApplicationController.getInstance().getMemoryController().getSelectedChild().getDeviceModelList().get(i));
                                                                }
                                                        }
                                                }
                                                // Runs whenever a child name is given, even if no
                                                // device matched, and finishes this instance in
                                                // favour of a new one on the requests tab.
                                                refreshChildRequestsAppFragment(childName, deviceId);
                                        }
                                }
                        }
                };
                // With RECEIVER_NOT_EXPORTED, only broadcasts from this app reach the receiver;
                // the flag set just after it lets onResume skip a second registration.
                registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED);
                receiverRegistered = true;

                toolbar_child_name.setVisibility(View.VISIBLE);
                // The selected child must already be set in the memory controller, or this call
                // throws; a null name leaves the layout's text in place.
                if (ApplicationController.getInstance().getMemoryController().getSelectedChild().getName() != null) {
                        toolbar_child_name.setText(ApplicationController.getInstance().getMemoryController().getSelectedChild().getName());
                }
                toolbar_child_name.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));

        }

        @Override
        protected void onResume() {
                super.onResume();
                // The call above repeats the check from onCreate each time the screen comes back
                // to the front.
                ApplicationController.getInstance().checkParentModel(this);
                // Registered again only after onStop unregistered it; onCreate has already
                // registered it.
                if (!receiverRegistered) {
                        registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED);
                        receiverRegistered = true;
                }

        }

        /**
         * Makes the child whose name equals childName exactly, case included, the selected child;
         * if several children share the name, the last one in the list wins, and with no match the
         * current selection stays.
         */
        public void setChild(String childName) {
                if (!childName.equals("")) {
                        for (int i = 0; i < ApplicationController.getInstance().getMemoryController().getChildList().size(); i++) {
                                if (ApplicationController.getInstance().getMemoryController().getChildList().get(i).getName().equals(childName)) {
                                        ApplicationController.getInstance().getMemoryController().setSelectedChild(ApplicationController.getInstance().getMemoryController().getChildList().get(i));
                                }
                        }
                }

        }
        /**
         * Builds both pages for the given device and shows the device switcher only when more than
         * one device was loaded; each call replaces the previous adapter and fragments.
         */
        public void setUpViewPager(DeviceModel deviceModelNew) {
                // This is the first point where data is on screen, so the spinner started in the
                // layout or by a refresh method goes away here.
                progressBar.setVisibility(View.GONE);
                selectedDeviceId = deviceModelNew.getDeviceId();

                // The two branches differ only in copying selectedDevicePositionTemp into
                // selectedDevicePosition, which happens only when it holds a real index and not
                // the sentinel 99. For example, after the notification path stores 1, both
                // fragments receive position 1.
                if (deviceModelList.size() > 1) {
                        if (selectedDevicePositionTemp == 99){
                                currentDeviceContainer.setVisibility(View.VISIBLE);
                                currentDeviceSelected.setText(deviceModelNew.getName());
                                currentDeviceContainer.setOnClickListener( view -> openDeviceChooseWindow());
                        }else {
                                selectedDevicePosition = selectedDevicePositionTemp;
                                currentDeviceContainer.setVisibility(View.VISIBLE);
                                currentDeviceSelected.setText(deviceModelNew.getName());
                                currentDeviceContainer.setOnClickListener( view -> openDeviceChooseWindow());
                        }

                } else {
                        // With one device there is nothing to switch to, so the switcher card is
                        // hidden.
                        currentDeviceContainer.setVisibility(View.GONE);
                }

                TabLayout.Tab allAppsTab = tabLayout.newTab();
                TabLayout.Tab childRequestsTab = tabLayout.newTab();

                allAppsTab.setText(R.string.all_apps_tab_title);
                childRequestsTab.setText(R.string.child_requests);

                // The tab indices match the page order added below: all apps at 0, requests at 1.
                tabLayout.addTab(allAppsTab, 0);
                tabLayout.addTab(childRequestsTab, 1);

                viewPagerAdapter = new ViewPagerAdapterPRH(getSupportFragmentManager());
                // The all-apps page gets the device's grouped categories, its flat app list, its
                // id and the selected position.
                viewPagerAdapter
                        .addFrag(AllAppsFragment.newInstance(deviceModelNew.getCategoryModelList(), deviceModelNew.getExplicitAppsList(), deviceModelNew.getDeviceId(), selectedDevicePosition), getString(R.string.all_apps_tab_title));
                // The requests page gets only the requests whose device_id matched this device
                // during parsing.
                viewPagerAdapter
                        .addFrag(ChildRequestsAppFragment.newInstance(deviceModelNew.getChildRequestsModelList(), selectedDevicePosition),
                                         getString(R.string.child_requests_tex));
                viewPager.setAdapter(viewPagerAdapter);

                //Check if extras are not null
                Bundle extralIntent = getIntent().getExtras();
                if (extralIntent != null) {
                        // Bundle.getInt returns 0 when the key is missing, so any intent that has
                        // extras but no tab position lands on the all-apps tab.
                        if (extralIntent.getInt("PARENT_APPS_FRAGMENT_POSITION") == 1) {
                                TabLayout.Tab tab = tabLayout.getTabAt(1);
                                Objects.requireNonNull(tab).select();
                        }
                        if (extralIntent.getInt("PARENT_APPS_FRAGMENT_POSITION") == 0) {
                                TabLayout.Tab tab = tabLayout.getTabAt(0);
                                Objects.requireNonNull(tab).select();
                        }
                }
        }
        /**
         * Lists deviceModelList by name and rebuilds the pages for the picked device; cancelling
         * by button or by back closes the whole screen, so a multi-device child cannot be viewed
         * without choosing.
         */
        public void openDeviceChooseWindow() {

                AlertDialog.Builder mRegisterBuilder = new AlertDialog.Builder(this);

                View title = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                TextView titleText = title.findViewById(R.id.dialog_title);
                titleText.setText(getString(R.string.select_device));
                mRegisterBuilder.setCustomTitle(title);

                ArrayList<String> mDeviceNames = new ArrayList<>();
                for (int i = 0; i < deviceModelList.size(); i++) {
                        mDeviceNames.add(deviceModelList.get(i).getName());
                }

                DevicesAdapter arrayAdapter = new DevicesAdapter(this, mDeviceNames);

                mRegisterBuilder.setAdapter(arrayAdapter, (dialog, which) -> {
                        if( which != 0 ){
                               selectedDevicePosition = 1;
                        }else{
                               selectedDevicePosition = 0;
                        }
                        // The picked index is kept in the static field, so restarts through the
                        // refresh methods reopen this same device without asking again.
                        selectedDevicePositionTemp = which;
                        // which indexes deviceModelList directly because the names were added in
                        // the same order.
                        setUpViewPager(deviceModelList.get(which));
                        try {
                                dialog.dismiss();
                        } catch (Exception exception) {
                                getLogger().withCause(exception);
                        }
                });

                mRegisterBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        try {
                                dialog.dismiss();
                        } catch (Exception exception) {
                                getLogger().withCause(exception);
                        }
                        // Finishing here leaves the screen instead of showing a half-built one
                        // without pages.
                        finish();
                });

                mRegisterBuilder.setOnCancelListener(dialog -> {
                        try {
                                dialog.dismiss();
                        } catch (Exception exception) {
                                getLogger().withCause(exception);
                        }
                        // A cancel by back press or touch outside is handled the same as the
                        // cancel button.
                        finish();
                });

                final AlertDialog dialog2 = mRegisterBuilder.create();
                dialog2.show();
                // The buttons can only be looked up after show; only the negative button is
                // configured, and all three are set to mixed case.
                dialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                dialog2.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                dialog2.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);

        }
        /**
         * Requests the selected child's devices and apps, and in the success callback parses them
         * into models before choosing which device to show.
         */
        public void fetchChildApps() {

                RestNetworkDAO restNetworkDAO;
                restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
                        @Override
                        public void onNetworkDAOSuccess(JSONObject result) {

                                try {
                                        // Any missing required key below throws JSONException,
                                        // which the catch at the end turns into an error dialog
                                        // and finish, so a partial response shows nothing.
                                        JSONObject dataObject = result.getJSONObject("data");

                                        JSONArray jsonArrayChildren = dataObject.getJSONArray("children");
                                        // Only the first child in the array is read; an empty
                                        // array throws and takes the error path.
                                        JSONObject child = jsonArrayChildren.getJSONObject(0);

                                        JSONArray jsonArrayDevices = child.getJSONArray("devices");

                                        // Apps from every device are collected in
                                        // applicationModelListAll so each request can be matched
                                        // to its app package on any device.
                                        ArrayList<ChildRequests> childRequestsList = new ArrayList<>();
                                        List<ApplicationModel> applicationModelListAll = new ArrayList<>();

                                        for (int i = 0; i < jsonArrayDevices.length(); i++) {
                                                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);

                                                DeviceModel deviceModel = new DeviceModel();

                                                JSONArray jsonArrayApplications = jsonObject.getJSONArray("applications");
                                                deviceModel.setName(jsonObject.getString("name"));
                                                deviceModel.setDeviceId(jsonObject.getInt("id"));

                                                ArrayList<AppCategoryModel> appCategoryModelList = new ArrayList<>();


                                                //Forbidden categories
                                                List<String> categoriesForbiddenList = new ArrayList<>();
                                                // The key is optional; without it the list stays
                                                // empty, and that empty list is what the unblock
                                                // step below may save for this device.
                                                if (jsonObject.has("forbidden_categories")) {
                                                        categoriesForbiddenList = new ArrayList<>();
                                                        JSONArray jsonArrayBlockedCategories = jsonObject.getJSONArray("forbidden_categories");
                                                        for (int j = 0; j < jsonArrayBlockedCategories.length(); j++) {
                                                                JSONObject blockedCategory = jsonArrayBlockedCategories.getJSONObject(j);
                                                                String category = blockedCategory.getString("category");
                                                                // Category names are stored once even if the
                                                                // response repeats them.
                                                                if (!categoriesForbiddenList.contains(category)) {
                                                                        categoriesForbiddenList.add(category);
                                                                }
                                                        }

                                                        // The first device's list goes to one store and
                                                        // every later device writes the second one, so with
                                                        // three devices the third device's list is what
                                                        // remains in the second store.
                                                        if (i == 0) {
                                                                ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList(categoriesForbiddenList);
                                                        } else {
                                                                ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList2(categoriesForbiddenList);
                                                        }
                                                }

                                                for (int k = 0; k < jsonArrayApplications.length(); k++) {
                                                        JSONObject application = jsonArrayApplications.getJSONObject(k);
                                                        JSONArray jsonArraysSachedule = application.getJSONArray("schedule");

                                                        ApplicationModel applicationModelTemp = new ApplicationModel();
                                                        applicationModelTemp.setDeviceId(String.valueOf(deviceModel.getDeviceId()));

                                                        // The literal text null from the server is treated
                                                        // like a missing category, so such apps fall into
                                                        // the localised other category.
                                                        String categoryName = getString(R.string.category_other);
                                                        if (application.has("name_of_category")) {
                                                                if (!application.getString("name_of_category").equals("null")) {
                                                                        categoryName = application.getString("name_of_category");
                                                                }
                                                        }
                                                        applicationModelTemp.setCategory(categoryName);

                                                        // Apps without a status get 0; the unblock check
                                                        // below counts only status 1 as explicitly allowed.
                                                        if (application.has("status")) {
                                                                applicationModelTemp.setStatus(application.getInt("status"));
                                                        } else {
                                                                applicationModelTemp.setStatus(0);
                                                        }

                                                        // Linear search by exact name; for example, apps in
                                                        // Games, Social, Games produce two categories, with
                                                        // Games holding two apps.
                                                        int categoryIndex = 0;
                                                        boolean categoryExist = false;
                                                        for (int j = 0; j < appCategoryModelList.size(); j++) {
                                                                if (appCategoryModelList.get(j).getCategoryName().equals(categoryName)) {
                                                                        categoryIndex = j;
                                                                        categoryExist = true;
                                                                }
                                                        }
                                                        // An empty list and a name not found both create a
                                                        // new category; the first case is the same as the
                                                        // second, since no name is found in an empty list.
                                                        if (appCategoryModelList.size() < 1) {
                                                                //Create a new category and add it to the list
                                                                AppCategoryModel appCategoryModel = new AppCategoryModel();
                                                                appCategoryModel.setCategoryName(categoryName);
                                                                // The same object is added before its name, package
                                                                // and times are set, so the category sees those
                                                                // later values through the shared reference.
                                                                appCategoryModel.addApp(applicationModelTemp);
                                                                appCategoryModelList.add(appCategoryModel);
                                                        } else if (!categoryExist) {
                                                                //Create a new category and add it to the list, because this category does not exist
                                                                AppCategoryModel appCategoryModel = new AppCategoryModel();
                                                                appCategoryModel.setCategoryName(categoryName);
                                                                appCategoryModel.addApp(applicationModelTemp);
                                                                appCategoryModelList.add(appCategoryModel);
                                                        } else {
                                                                //Add app to the correct category
                                                                appCategoryModelList.get(categoryIndex).addApp(applicationModelTemp);
                                                        }

                                                        // Cleans the display name in order: dashes become
                                                        // spaces, asterisks become ampersands, then triple
                                                        // spaces become one. For example, A - B becomes A,
                                                        // three spaces, B after the first step, and A B
                                                        // after the last.
                                                        applicationModelTemp.setApp_name(application.getString("name")
                                                                                                 .replace("-", " ")
                                                                                                 .replace("*", "&")
                                                                                                 .replace("   ", " "), null);
                                                        applicationModelTemp.setApp_package(application.getString("unique_id"));

                                                        //Handle time
                                                        if (jsonArraysSachedule.length() > 0) {
                                                                JSONObject timeObject = jsonArraysSachedule.getJSONObject(0); // We assume it a single schedule, and we take it at index 0

                                                                // The server sends times with seconds; they are
                                                                // parsed with seconds and shown without, so 08:30:00
                                                                // becomes 08:30. Both formats use the default time
                                                                // zone, so the parse and the format cancel out.
                                                                SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
                                                                SimpleDateFormat hourMinuteSecondFormat = new SimpleDateFormat("HH:mm:ss");

                                                                // The text null skips parsing, and a parse failure
                                                                // leaves that time unset without stopping the loop.
                                                                if (!timeObject.getString("start_time").equals("null")) {
                                                                        try {
                                                                                Date start_time = hourMinuteSecondFormat.parse(timeObject.getString("start_time"));
                                                                                applicationModelTemp.setStartTime(hourMinuteFormat.format(start_time));
                                                                        } catch (ParseException e) {
                                                                                getLogger().withCause(e);
                                                                        }
                                                                }


                                                                if (!timeObject.getString("end_time").equals("null")) {
                                                                        try {
                                                                                Date end_time = hourMinuteSecondFormat.parse(timeObject.getString("end_time"));
                                                                                applicationModelTemp
                                                                                        .setEndTime(hourMinuteFormat.format(end_time));

                                                                        } catch (ParseException e) {
                                                                                getLogger().withCause(e);
                                                                        }
                                                                }
                                                                // allowed_time is stored as received, and its hour
                                                                // part is saved separately: 02:15 gives 2 hours.
                                                                // Text after the minutes is ignored by this parse,
                                                                // so 02:15:00 also gives 2, while an unparsable
                                                                // value leaves 0.
                                                                if (timeObject.has("allowed_time")) {
                                                                        if (!timeObject.getString("allowed_time").equals("null")) {
                                                                                String allowedTime = timeObject.getString("allowed_time");
                                                                                int hours = 0;

                                                                                try {
                                                                                        Calendar calendar = Calendar.getInstance();
                                                                                        calendar.setTime(hourMinuteFormat.parse(allowedTime));
                                                                                        hours = calendar.get(Calendar.HOUR_OF_DAY);
                                                                                } catch (ParseException e) {
                                                                                        getLogger().withCause(e);
                                                                                }
                                                                                applicationModelTemp.setHours(hours);
                                                                                applicationModelTemp.setAllowedTime(allowedTime);
                                                                        }

                                                                }

                                                                if (!timeObject.getString("days").equals("null")) {
                                                                        // days is a JSON array inside a string. Each value
                                                                        // from 1 to 7 goes into the slot one below it, so
                                                                        // [1,3] gives 1, null, 3 and four nulls. A value
                                                                        // outside 1 to 7 throws
                                                                        // ArrayIndexOutOfBoundsException, which the
                                                                        // JSONException catch does not handle.
                                                                        JSONArray jsonArrayDays = new JSONArray(timeObject.getString("days"));
                                                                        Integer[] array = new Integer[7];
                                                                        for (int h = 0; h < jsonArrayDays.length(); h++) {
                                                                                array[jsonArrayDays.getInt(h) - 1] = jsonArrayDays.getInt(h);
                                                                        }

                                                                        applicationModelTemp.setDays(array);
                                                                }
                                                        }
                                                        applicationModelListAll.add(applicationModelTemp);
                                                        deviceModel.getExplicitAppsList().add(applicationModelTemp);
                                                        // The device keeps the same category list reference
                                                        // on each pass; a device with no applications never
                                                        // gets a category list set here.
                                                        deviceModel.setCategoryModelList(appCategoryModelList);
                                                }
                                                // A category whose apps are all status 1 is removed
                                                // from this device's forbidden list, and the list is
                                                // saved again to the same store chosen above. For
                                                // example, Games with statuses 1 and 1 is unblocked,
                                                // while 1 and 0 stays forbidden.
                                                for (int j = 0; j < appCategoryModelList.size(); j++) {
                                                        boolean allAppsAreExplicitlyAllowed = true;
                                                        //in each category, check whether every app has the explicitly allowed status
                                                        AppCategoryModel appCategoryModel = appCategoryModelList.get(j);

                                                        for (int k = 0; k < appCategoryModel.getApplicationModelList().size(); k++) {
                                                                if (appCategoryModel.getApplicationModelList().get(k).getStatus() == 1) {
                                                                        // keep checking the next app
                                                                } else {
                                                                        //app is not explicitly allowed
                                                                        allAppsAreExplicitlyAllowed = false;
                                                                        // One app that is not explicitly allowed is enough
                                                                        // to keep the category as it is, so the rest are not
                                                                        // checked.
                                                                        break;
                                                                }
                                                        }

                                                        if (allAppsAreExplicitlyAllowed) {
                                                                // unblock the category
                                                                categoriesForbiddenList.remove(appCategoryModel.getCategoryName());
                                                                if (i == 0) {
                                                                        ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList(categoriesForbiddenList);
                                                                } else {
                                                                        ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList2(categoriesForbiddenList);
                                                                }
                                                        }
                                                }

                                                // The device is added after its apps and categories
                                                // are complete; the field is appended to, never
                                                // cleared, so each call of this method adds its
                                                // devices again.
                                                deviceModelList.add(deviceModel);
                                        }

                                        // A missing or null requests value leaves
                                        // childRequestsList empty, and every device then gets an
                                        // empty requests list.
                                        if (!child.isNull("requests")) {
                                                JSONArray jsonArrayChildRequests = child.getJSONArray("requests");
                                                childRequestsList.clear();
                                                childRequestsList = new ArrayList<>();

                                                if (jsonArrayChildRequests.length() > 0) {

                                                        for (int j = 0; j < jsonArrayChildRequests.length(); j++) {

                                                                ChildRequests childRequests = new ChildRequests();
                                                                JSONObject childRequestObject = jsonArrayChildRequests
                                                                        .getJSONObject(j);

                                                                if (!childRequestObject
                                                                        .isNull("timezone")) {
                                                                        childRequests
                                                                                .setTimeZone(childRequestObject
                                                                                                     .getString("timezone"));
                                                                } else {
                                                                        childRequests
                                                                                .setTimeZone(TimeZone.getDefault().getID());
                                                                }

                                                                // The application's name goes into the action id,
                                                                // and its package, from unique_of_application, into
                                                                // the action name used for matching below.
                                                                childRequests.setAcionId(childRequestObject
                                                                                                 .getString("name_of_application"));


                                                                if (!childRequestObject
                                                                        .isNull("unique_of_application")) {
                                                                        childRequests.setActionName(childRequestObject
                                                                                                            .getString("unique_of_application"));
                                                                }

                                                                childRequests
                                                                        .setRequestId(childRequestObject.getInt("id"));
                                                                try {
                                                                        // A missing or non-numeric app_id is caught here and
                                                                        // leaves the unique id unset; the filter below then
                                                                        // drops the request when that id is null.
                                                                        childRequests.setUniqueId(String.valueOf(childRequestObject.getInt("app_id")));
                                                                } catch (Exception e) {
                                                                        getLogger().withCause(e);
                                                                }
                                                                childRequests.setActionName(childRequestObject .getString("unique_of_application"));
                                                                // 0 means the request's package was not found on any
                                                                // loaded device; a match below raises it to 2 and
                                                                // copies that app's category, with the last match
                                                                // winning.
                                                                childRequests.setActionStatus(0);
                                                                // Kept as a string so it can be compared with the
                                                                // text form of each device id below.
                                                                childRequests.setDeviceId(String.valueOf(childRequestObject .getInt("device_id")));

                                                                //Find the application on the devices that the request refers to
                                                                for( int k=0; k<applicationModelListAll.size(); k++){
                                                                        //Check if this request matches one of the device apps
                                                                        if( applicationModelListAll.get(k).getApp_package().equals( childRequests.getActionName() )){
                                                                                childRequests.setActionCategory( applicationModelListAll.get(k).getCategory() );
                                                                                childRequests.setActionStatus(2);
                                                                        }
                                                                }

                                                                // Only requests whose unique id was set and is not
                                                                // the text null are kept.
                                                                if (childRequests.getUniqueId() != null) {
                                                                        if (!childRequests.getUniqueId().equals("null")) {
                                                                                childRequestsList.add(childRequests);
                                                                        }
                                                                }


                                                        }

                                                }

                                        }

                                        //Prepare the requests list for each device
                                        for( int i=0; i<deviceModelList.size(); i++){
                                                // Requests are split per device by comparing device
                                                // id strings; for example, device 12 collects every
                                                // request whose device_id was 12.
                                                DeviceModel deviceModel = deviceModelList.get(i);

                                                List<ChildRequests> childRequestsListAll = new ArrayList<>();

                                                for (int j = 0; j < childRequestsList.size(); j++) {

                                                        ChildRequests childRequests = childRequestsList.get(j);
                                                        // Check if the request is for this device Id
                                                        if(childRequests.getDeviceId().equals(String.valueOf(deviceModel.getDeviceId()))){
                                                                childRequestsListAll.add(childRequests);
                                                        }

                                                }

                                                deviceModel.setChildRequestsModelList(childRequestsListAll);
                                        }

                                        // With no devices nothing is set up, and the progress bar
                                        // stays visible.
                                        if( deviceModelList.size() > 0){
                                                // Several devices and no stored choice: either a
                                                // notification's extras pick the device or the user
                                                // is asked.
                                                if( deviceModelList.size() > 1 && selectedDevicePositionTemp == 99){
                                                        Bundle extralIntent = getIntent().getExtras();
                                                        if (extralIntent != null) {

                                                                String childName = extralIntent.getString("CHILD_NAME_NOTIFICATION", "");
                                                                String deviceId = extralIntent.getString("CHILD_DEVICE_ID_NOTIFICATIONS", "");

                                                                if (!childName.equals("")) {
                                                                        // As in the receiver, the index is looked up in the
                                                                        // selected child's stored device list, and the
                                                                        // matching stored model is used to build the pages.
                                                                        setChild(childName);
                                                                        if (!deviceId.equals("")) {
                                                                                for (int i = 0; i < ApplicationController.getInstance().getMemoryController().getSelectedChild().getDeviceModelList().size(); i++) {
                                                                                        if (ApplicationController.getInstance().getMemoryController().getSelectedChild().getDeviceModelList().get(i).getDeviceId() == Integer.parseInt(deviceId)) {
                                                                                                selectedDevicePositionTemp = i;
                                                                                                setUpViewPager(ApplicationController.getInstance().getMemoryController().getSelectedChild().getDeviceModelList().get(i));
                                                                                        }
                                                                                }
                                                                        }
                                                                        // A device id that matches none of the child's devices
                                                                        // (or none given) leaves the choice to the user.
                                                                        if (selectedDevicePositionTemp == 99) {
                                                                                openDeviceChooseWindow();
                                                                                return;
                                                                        }
                                                                        // After the pages are built, the screen is restarted
                                                                        // on the requests tab with the same child and
                                                                        // device; because the static index is now set, the
                                                                        // new instance takes the branch below.
                                                                        refreshChildRequestsAppFragment(childName, deviceId);
                                                                }

                                                                // Reached only when no child name was given; a
                                                                // missing key reads as 0 and selects the first tab.
                                                                if (extralIntent.getInt("PARENT_APPS_FRAGMENT_POSITION") == 1) {
                                                                        TabLayout.Tab tab = tabLayout.getTabAt(1);
                                                                        Objects.requireNonNull(tab).select();
                                                                }
                                                                if (extralIntent.getInt("PARENT_APPS_FRAGMENT_POSITION") == 0) {
                                                                        TabLayout.Tab tab = tabLayout.getTabAt(0);
                                                                        Objects.requireNonNull(tab).select();
                                                                }
                                                        }else{
                                                                //Total new start - Open the device chooser window
                                                                openDeviceChooseWindow();
                                                        }
                                                }else{
                                                        // With a single device, or a choice already stored,
                                                        // 99 becomes index 0, and so does a stored index
                                                        // past this child's list, for example 1 kept from
                                                        // a child with two devices.
                                                        if (selectedDevicePositionTemp >= deviceModelList.size()) {
                                                                // The reset also catches the sentinel 99, so it
                                                                // always lands in range before the get below.
                                                                selectedDevicePositionTemp = 0;
                                                                selectedDevicePosition = selectedDevicePositionTemp;
                                                        }
                                                        try {
                                                                // A failure while building the pages is caught and
                                                                // the spinner may stay visible.
                                                                setUpViewPager(deviceModelList.get(selectedDevicePositionTemp));

                                                        } catch (Exception exception) {
                                                                getLogger().withCause(exception);
                                                        }
                                                }

                                        }

                                } catch (JSONException e) {
                                        getLogger().log("when JSONException occurred show message: " + getString(R.string.apps_fetch_error)).withCause(e);
                                        // The dialog is shown and then the activity finishes at
                                        // once; how the dialog outlives the finish depends on
                                        // showAlertDialogMessage.
                                        showAlertDialogMessage(getString(R.string.apps_fetch_error));
                                        finish();
                                }
                        }

                        @Override
                        public void onNetworkDAOError(VolleyError error) {
                                // Any network failure takes the same path: a message and then the
                                // screen closes.
                                showAlertDialogMessage(getString(R.string.network_error));
                                finish();
                        }

                });

                try {
                        // No query parameters are sent; the child id goes into the URL and must be
                        // numeric text.
                        HashMap<String, String> params = new HashMap<>();
                        restNetworkDAO.getJsonObject(Urls.generateUrlFetchApps(Integer.parseInt(ApplicationController.getInstance().getMemoryController()
                                                                                        .getSelectedChild()
                                                                                        .getChildId())), params);
                } catch (NullPointerException e) {
                        // Only a missing selected child or child id is caught here; then no
                        // request is made and the spinner keeps spinning.
                        getLogger().withCause(e);
                }

        }
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                // Returning true makes the inflated menu visible.
                getMenuInflater().inflate(R.menu.apps_menu, menu);
                return true;
        }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                // The toolbar's up arrow behaves exactly like back, so it also resets the device
                // choice and opens the main parent screen.
                if (item.getItemId() == android.R.id.home) {
                        onBackPressed();
                        return true;
                } else
                        return super.onOptionsItemSelected(item);
        }

        @Override
        public void onApplicationsListStateChanged(List<ApplicationModel> applicationModelList) {
                // Both pages must implement OnAppsListChangedListener or the casts throw; each
                // gets the same list object.
                OnAppsListChangedListener onAppsListChangedListenerA = (OnAppsListChangedListener) viewPagerAdapter
                        .getItem(0);
                OnAppsListChangedListener onAppsListChangedListenerB = (OnAppsListChangedListener) viewPagerAdapter
                        .getItem(1);
                onAppsListChangedListenerA.onApplicationsListStateChanged(applicationModelList);
                onAppsListChangedListenerB.onApplicationsListStateChanged(applicationModelList);

        }

        @Override
        public void onChildRequestChangedListner(ChildRequests childRequests) {
                // Only the requests page, at index 1, is told about a changed request.
                OnChildRequestsChangedListner onChildRequestsChangedListner = (OnChildRequestsChangedListner) viewPagerAdapter
                        .getItem(1);
                onChildRequestsChangedListner.onChildRequestChangedListner(childRequests);
        }
        @Override
        public void onBackPressed() {
                // Clearing the stored choice makes the next visit to this screen ask for a device
                // again when the child has several.
                selectedDevicePositionTemp = 99;
                finish();

                // The receiver is dropped at once rather than waiting for onStop, and then the
                // main parent screen is started as a new activity, since the framework back
                // handling is not called.
                stopBroadcastReceiver();
                Intent goToMainActivity = new Intent(this, MainActivityParent.class);
                startActivity(goToMainActivity);


        }
        @Override
        protected void onStop() {
                super.onStop();
                // While stopped, the screen receives no request broadcasts; onResume registers the
                // receiver again.
                stopBroadcastReceiver();

                // Pending network requests filed under this tag string are cancelled, so a fetch
                // still running when the screen leaves the foreground is dropped.
                ApplicationController.getInstance().cancelPendingRequests("https://api.parental-control.example/prod/get_applications");
        }
        /**
         * Reloads the data by starting a fresh instance of this screen on the all-apps tab, in
         * place of this one, with a quick fade.
         */
        @Override
        public void refreshAllAppsFragmentVisible() {
                // The spinner covers the screen for the short time before the new instance takes
                // over.
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(this, ApplicationsActivityParent.class);
                // The new instance reads this extra in setUpViewPager and opens the all-apps tab;
                // the device comes from the static index, which still holds the current choice.
                intent.putExtra("PARENT_APPS_FRAGMENT_POSITION", 0);
                startActivity(intent);
                // Finishing after startActivity replaces this instance instead of stacking a
                // second copy of the screen.
                finish();
                overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out_quick);
        }
        /**
         * Starts a fresh instance on the requests tab in place of this one, carrying the child and
         * device through the same extras the notification path reads.
         */
        @Override
        public void refreshChildRequestsAppFragment(String childName, String deviceId) {
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(this, ApplicationsActivityParent.class);
                // Index 1 is the requests tab in both tab selection blocks.
                intent.putExtra("PARENT_APPS_FRAGMENT_POSITION", 1);
                intent.putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", deviceId);
                // With these extras and a stored device index, the new instance goes straight to
                // building the pages; if the index were still 99 with several devices, it would
                // look the device up by name and id first.
                intent.putExtra("CHILD_NAME_NOTIFICATION", childName);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out_quick);
        }

        @Override
        protected void onDestroy() {
                // Runs before the superclass tears down, so unregistering uses a live context; if
                // back or stop already unregistered, the flag makes this call do nothing.
                stopBroadcastReceiver();
                super.onDestroy();
        }

        /**
         * Stops the BroadcastReceiver
         */
        private void stopBroadcastReceiver() {
                // Clearing the flag makes repeated calls from back, stop and destroy harmless, and
                // lets onResume register the receiver again. Unregistering a receiver that is not
                // registered throws IllegalArgumentException.
                if (receiverRegistered) {
                        unregisterReceiver(receiver);
                        receiverRegistered = false;
                }
        }
}
