/*
 * Shows one device's apps grouped by category in an expandable list, and lets the user block or
 * unblock a single app, block or unblock a whole category, or open the time-limit screen for an
 * app. A tap on a child row reaches onChildClicked, which opens an options dialog. The chosen
 * option sends a GET request through RestNetworkDAO. On success the callback rewrites statuses in
 * the shared category and app lists, updates a forbidden-category list held by the application's
 * memory controller (the first list when devicePos is 0, the second otherwise), and refreshes the
 * adapter. Results from the time-limit screen return through onActivityResult and replace the
 * matching app model in place.
 */
package com.syvolor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseFragment;
import com.syvolor.activities.parent_activites.AppTimeLimitationActivity;
import com.syvolor.adapters.ExpandableAppsRecyclerViewAdapter;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.ExpandableRecyclerView;
import com.syvolor.interfaces.FragmentLifecycle;
import com.syvolor.interfaces.GeneralFragmentApplicationsListenerInterface;
import com.syvolor.interfaces.OnAppsListChangedListener;
import com.syvolor.interfaces.OnCategoryItemClickListener;
import com.syvolor.models.AppCategoryModel;
import com.syvolor.models.ApplicationModel;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the adapter's click listener for child rows. Its own OnAppsListChangedListener and
 * FragmentLifecycle methods are empty; list changes go to the host activity through
 * onAppsListChangedListener instead.
 */
public class AllAppsFragment extends BaseFragment implements OnCategoryItemClickListener, FragmentLifecycle, OnAppsListChangedListener {

    /**
     * Request code for the time-limit activity; onActivityResult acts only on results that carry
     * this code together with RESULT_OK.
     */
    private static final int TIME_SET_CODE = 4312;
    /**
     * Flat list of the device's apps. After a single-app request, entries are replaced by matching
     * package, and the whole list is passed to the host activity whenever statuses change.
     */
    private ArrayList<ApplicationModel> applicationModelArrayList = new ArrayList<>();
    /**
     * Categories with their nested app lists. The adapter is built on this same list object, so
     * status changes made in place appear after notifyDataSetChanged.
     */
    private List<AppCategoryModel> appCategoryModelList = new ArrayList<>();
    /**
     * categoryStatus is the direction of the pending category request: 1 blocks, 0 unblocks.
     * disableCategory sets it before sending, and its success callback reads it and then flips it.
     * devicePos picks the stored forbidden list: 0 uses the first, any other value the second.
     */
    private int categoryStatus = 1, devicePos;
    /**
     * Set to the host activity in onCreateView only when there is data to show, so it stays null
     * when both lists are empty.
     */
    private OnAppsListChangedListener onAppsListChangedListener;
    /**
     * Replaced on each showProgressDialog call, so hideProgressDialog dismisses only the most
     * recent dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Device id placed in every request URL this fragment sends.
     */
    private int mDeviceId;
    /**
     * Created in onCreateView; onResume, onActivityResult and the network callbacks all notify it
     * after changing the lists.
     */
    private ExpandableAppsRecyclerViewAdapter mPIAdapter;

    public AllAppsFragment() {}

    /**
     * Stores the given lists by reference, so status changes made here are seen by every holder of
     * the same list objects.
     */
    public static AllAppsFragment newInstance(ArrayList<AppCategoryModel> appCategoryModels, ArrayList<ApplicationModel> applicationModels, int deviceId, int devicePos) {
        AllAppsFragment fragment = new AllAppsFragment();
        fragment.applicationModelArrayList = applicationModels;
        fragment.appCategoryModelList = appCategoryModels;
        fragment.devicePos = devicePos;
        fragment.mDeviceId = deviceId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_applications, container, false);

        LinearLayout llNoResultWrapper = rootView.findViewById(R.id.no_result_wrapper);
        ExpandableRecyclerView mRecyclerView = rootView.findViewById(R.id.recycler_view_expand);
        // The adapter gets this fragment as its click listener plus the category list and
        // devicePos. It is created even in the empty case, so onResume can still reference it.
        mPIAdapter = new ExpandableAppsRecyclerViewAdapter(getActivity(), this, appCategoryModelList, devicePos);

        // The empty-state view appears only when both lists are empty. A non-empty flat list with
        // no categories still shows the recycler view.
        if(appCategoryModelList.size() == 0 && applicationModelArrayList.size() == 0) {
            llNoResultWrapper.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        else {
            llNoResultWrapper.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            // The host activity must implement OnAppsListChangedListener; otherwise this cast
            // throws ClassCastException.
            onAppsListChangedListener = (OnAppsListChangedListener) getActivity();

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mPIAdapter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws only when there are categories. This picks up statuses changed while the
        // fragment was in the background.
        if(appCategoryModelList.size() > 0)
            mPIAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored and leave the lists unchanged.
        if(requestCode == TIME_SET_CODE && resultCode == Activity.RESULT_OK) {
            Bundle mBundle = data.getExtras();
            // Throws NullPointerException if the result Intent carries no extras.
            Objects.requireNonNull(mBundle);
            ApplicationModel mAppModelTemp = (ApplicationModel) mBundle.getSerializable("app_model");
            // Finds the category whose name equals the returned model's category, then replaces
            // every app in it that has the same package. For example, if category "Games" holds
            // that package at index 2, index 2 becomes the returned model.
            if(appCategoryModelList.size() > 0) {
                for (int index = 0; index < appCategoryModelList.size(); index++) {
                    if(appCategoryModelList.get(index).getCategoryName().equals(mAppModelTemp.getCategory())) {
                        for(int index1 = 0; index1 < appCategoryModelList.get(index).getApplicationModelList().size(); index1++) {
                            if(appCategoryModelList.get(index).getApplicationModelList().get(index1).getApp_package().equals(mAppModelTemp.getApp_package())) {
                                appCategoryModelList.get(index).getApplicationModelList().set(index1, mAppModelTemp);
                            }
                        }
                    }
                }
                mPIAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a dialog of up to three rows. The click handler maps row positions to actions: 0
     * toggles the app, 1 toggles the category, 2 opens the time-limit screen.
     */
    private void showMoreOptionsDialog(final ApplicationModel applicationModel, final String categoryName, boolean isCategoryDisabled) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        LayoutInflater inflater     = getActivity().getLayoutInflater();
        View dialogTitle            = inflater.inflate(R.layout.custom_dialog_title, null);
        TextView tvTitle            = dialogTitle.findViewById(R.id.dialog_title);
        tvTitle.setText(getString(R.string.select_options));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.single_dialog_singlechoice);
        // Row 0's label: status 1 gets Block; status 0 follows the category state; statuses 2, 3
        // and 4 get Unblock.
        if(applicationModel.getStatus() == 1) {
            arrayAdapter.add(getResources().getString(R.string.block_this_app));
        } else if((applicationModel.getStatus() == 0 && isCategoryDisabled) || (applicationModel.getStatus() == 3 || applicationModel.getStatus() == 4)) {
            arrayAdapter.add(getResources().getString(R.string.unblock_this_app));
        } else if(applicationModel.getStatus() == 0 && !isCategoryDisabled) {
            arrayAdapter.add(getResources().getString(R.string.block_this_app));
        } else if(applicationModel.getStatus() == 2) {
            arrayAdapter.add(getResources().getString(R.string.unblock_this_app));
        }
        // Row 1's label mirrors isCategoryDisabled. The request itself takes its direction from
        // the stored forbidden list.
        if(!isCategoryDisabled) {
            arrayAdapter.add(getResources().getString(R.string.block_category));
        }
        else {
            arrayAdapter.add(getResources().getString(R.string.unblock_category));
        }
        // Statuses 3 and 4 get an edit label and other statuses a set label; both open the same
        // activity.
        if(applicationModel.getStatus() == 3 || applicationModel.getStatus() == 4) {
            arrayAdapter.add(getString(R.string.edit_time_limit));
        } else {
            arrayAdapter.add(getString(R.string.app_time_limit));
        }

        alertDialog.setCustomTitle(dialogTitle);
        // Any exception from dismiss is swallowed, so closing the dialog cannot crash the
        // fragment.
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            try {
                dialog.dismiss();
            }
            catch (Exception ignored) {}
        });
        // which is the position of the tapped row in arrayAdapter.
        alertDialog.setAdapter(arrayAdapter, (dialog, which) -> {

            if(which == 0) {
                // handleApplicationRequest decides block or unblock from the model's status, not
                // from the row label.
                handleApplicationRequest(applicationModel);
            }
            else if(which == 1) {
                // disableCategory decides the direction from the stored forbidden list, not from
                // isCategoryDisabled.
                disableCategory(categoryName);
            }
            else if (which == 2){

                // The model travels as a serializable extra under "app_model", the same key
                // onActivityResult reads the edited model back from.
                Intent editTimeIntent = new Intent(getActivity(), AppTimeLimitationActivity.class);
                editTimeIntent.putExtra("app_model", applicationModel);
                startActivityForResult(editTimeIntent, TIME_SET_CODE);
            }
            try {
                dialog.dismiss();
            }
            catch (Exception ignored) {}
        });

        // The dialog's buttons exist only after show, so the getButton calls must follow it.
        final AlertDialog alert = alertDialog.create();
        alert.show();
        // setAllCaps(false) keeps the button labels in their resource casing.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
    }

    /**
     * Toggles a whole category. Order: build the callback, compute categoryStatus from the stored
     * list, show progress, send the request. The callback then relies on the categoryStatus value
     * that was sent.
     */
    private void disableCategory(String categoryName) {
        RestNetworkDAO networkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                // The progress dialog closes before any message dialog is shown.
                hideProgressDialog();
                // The host activity receives the flat list before the per-category status loops
                // below run.
                onAppsListChangedListener.onApplicationsListStateChanged(applicationModelArrayList);
                // A value of 1 means the request that just succeeded was a block.
                if(categoryStatus == 1) {
                    if(devicePos == 0) {
                        if(ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList() != null) {
                            List<String> disabledCategoriesList = ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList();
                            // Acts only if the category is not already in the list, so it is never
                            // added twice. In that case the direction flips to 0, the list is
                            // saved and every app in the category is set to status 2.
                            if(!disabledCategoriesList.contains(categoryName)) {
                                categoryStatus = 0;
                                disabledCategoriesList.add(categoryName);
                                ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList(disabledCategoriesList);
                                showAlertDialogMessage(categoryName + " " + getString(R.string.category_is_successfully_blocked));

                                // Each app in the matching category gets status 2, which the rest
                                // of this class treats as blocked.
                                for(int index = 0; index < appCategoryModelList.size(); index++) {
                                    AppCategoryModel appCategoryModel = appCategoryModelList.get(index);
                                    if(categoryName.equals(appCategoryModel.getCategoryName())) {
                                        for(int index1 = 0; index1 < appCategoryModel.getApplicationModelList().size(); index1++) {
                                            appCategoryModel.getApplicationModelList().get(index1).setStatus(2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // Same steps as above, applied to the second stored list for any devicePos
                        // other than 0.
                        if(ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2() != null) {
                            List<String> disabledCategoriesList = ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2();
                            if(!disabledCategoriesList.contains(categoryName)) {
                                categoryStatus = 0;
                                disabledCategoriesList.add(categoryName);
                                ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList2(disabledCategoriesList);
                                showAlertDialogMessage(categoryName + " " + getString(R.string.category_is_successfully_blocked));

                                for(int index = 0; index < appCategoryModelList.size(); index++) {
                                    AppCategoryModel appCategoryModel = appCategoryModelList.get(index);
                                    if(categoryName.equals(appCategoryModel.getCategoryName())) {
                                        for(int index1 = 0; index1 < appCategoryModel.getApplicationModelList().size(); index1++) {
                                            appCategoryModel.getApplicationModelList().get(index1).setStatus(2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    mPIAdapter.notifyDataSetChanged();
                }
                else {
                    // Unblock branch: the message and the reset to 1 happen before the stored list
                    // is checked.
                    if(devicePos == 0) {
                        showAlertDialogMessage(categoryName + " " + getString(R.string.category_is_successfully_unblocked));
                        categoryStatus = 1;

                        if(ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList() != null) {
                            List<String> disabledCategoriesList = ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList();
                            // pos ends at the index of the last entry equal to categoryName. For
                            // example, scanning ["A","B","A"] for "A" gives 2.
                            int pos = 0;
                            for(int i = 0; i < disabledCategoriesList.size(); i++) {
                                if(disabledCategoriesList.get(i).equals(categoryName))
                                    pos = i;
                            }
                            // remove(int) removes by index, so exactly one entry is removed.
                            disabledCategoriesList.remove(pos);

                            for(int index = 0; index < appCategoryModelList.size(); index++) {
                                AppCategoryModel appCategoryModel = appCategoryModelList.get(index);
                                if(categoryName.equals(appCategoryModel.getCategoryName())) {
                                    for(int index1 = 0; index1 < appCategoryModel.getApplicationModelList().size(); index1++) {
                                        // Each app in the matching category returns to status 1,
                                        // treated as allowed.
                                        appCategoryModel.getApplicationModelList().get(index1).setStatus(1);
                                    }
                                }
                            }

                            // The list is saved after the in-memory statuses are updated.
                            ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList(disabledCategoriesList);
                        }
                    }
                    else {
                        showAlertDialogMessage(categoryName + " " + getString(R.string.category_is_successfully_unblocked));
                        categoryStatus = 1;

                        // Same unblock steps on the second stored list.
                        if(ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2() != null) {
                            List<String> disabledCategoriesList = ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2();
                            int pos = 0;
                            for(int i = 0; i < disabledCategoriesList.size(); i++) {
                                if(disabledCategoriesList.get(i).equals(categoryName))
                                    pos = i;
                            }
                            disabledCategoriesList.remove(pos);

                            for(int index = 0; index < appCategoryModelList.size(); index++) {
                                AppCategoryModel appCategoryModel = appCategoryModelList.get(index);
                                if(categoryName.equals(appCategoryModel.getCategoryName())) {
                                    for(int index1 = 0; index1 < appCategoryModel.getApplicationModelList().size(); index1++) {
                                        appCategoryModel.getApplicationModelList().get(index1).setStatus(1);
                                    }
                                }
                            }

                            ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList2(disabledCategoriesList);
                        }
                    }
                }
                // Final redraw after either branch, so the adapter reflects the new statuses.
                mPIAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                // On error no list or status changes, and categoryStatus keeps the value computed
                // for this request.
                hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });

        HashMap<String, String> headers = new HashMap<>();
        JSONArray disabledCategoriesArray = new JSONArray();
        // The direction is taken from the stored list: not present means block (1), present means
        // unblock (0). An empty list holds no category, so it blocks.
        if(devicePos == 0) {
            // When the stored list is null, categoryStatus keeps whatever the last request left.
            // On a fresh fragment that is its initial value, 1.
            if(ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList() != null) {
                List<String> disabledCategoriesList = ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList();
                if(disabledCategoriesList.size() > 0) {
                    if(!disabledCategoriesList.contains(categoryName))
                        categoryStatus = 1;
                    else
                        categoryStatus = 0;
                } else {
                    categoryStatus = 1;
                }
            }
            else {
                disabledCategoriesArray.put(categoryName);
            }
        }
        else {
            // Same choice of direction, read from the second stored list.
            if(ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2() != null) {
                List<String> disabledCategoriesList = ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2();
                if(disabledCategoriesList.size() > 0) {
                    if(!disabledCategoriesList.contains(categoryName))
                        categoryStatus = 1;
                    else
                        categoryStatus = 0;
                } else {
                    categoryStatus = 1;
                }
            }
            else {
                disabledCategoriesArray.put(categoryName);
            }
        }
        // Shown just before sending; both callbacks hide it first.
        showProgressDialog();
        // The URL carries the device id, the category name and categoryStatus as the direction.
        networkDAO.getJsonObject(Urls.generateDisableCategoryUrl(mDeviceId, categoryName, categoryStatus), headers);
    }

    /**
     * Toggles one app, then recomputes whether its whole category is now uniformly allowed or
     * uniformly blocked. If so, it updates the stored forbidden-category list to match.
     */
    private void handleApplicationRequest(final ApplicationModel applicationModel) {
        RestNetworkDAO networkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                hideProgressDialog();
                // Uses the same status test as the request below. It runs before setStatus, so it
                // matches the direction that was sent.
                if(applicationModel.getStatus() == 2 || applicationModel.getStatus() == 4 || applicationModel.getStatus() == 3) {
                    showAlertDialogMessage(applicationModel.getApp_name() + " " + getString(R.string.app_is_successfully_unblocked));
                    // Changes the shared model object, then stores it at every flat-list index
                    // with the same package.
                    applicationModel.setStatus(1);
                    for(int index = 0; index < applicationModelArrayList.size(); index++) {
                        if(applicationModelArrayList.get(index).getApp_package().equals(applicationModel.getApp_package())) {
                            applicationModelArrayList.set(index, applicationModel);
                        }
                    }
                }
                else {
                    // The block message, unlike the unblock message, does not include the app
                    // name.
                    showAlertDialogMessage(getString(R.string.app_is_successfully_blocked));
                    applicationModel.setStatus(2);
                    for(int index = 0; index < applicationModelArrayList.size(); index++) {
                        if(applicationModelArrayList.get(index).getApp_package().equals(applicationModel.getApp_package())) {
                            applicationModelArrayList.set(index, applicationModel);
                        }
                    }
                }

                // After the change, the app's category is scanned. All statuses equal to 1 leave
                // isGreen true; all equal to 2 leave isRed true. For example, statuses [1,1]
                // remove the category from the forbidden list, [2,2] add it, and [1,2] leave the
                // list unchanged.
                boolean isGreen = true;
                boolean isRed = true;

                for(int index = 0; index < appCategoryModelList.size(); index++) {
                    AppCategoryModel appCategoryModel = appCategoryModelList.get(index);
                    if(appCategoryModel.getCategoryName().equals(applicationModel.getCategory())) {
                        for(int index1 = 0; index1 < appCategoryModel.getApplicationModelList().size(); index1++) {
                            // This local hides the outer applicationModel only inside the inner
                            // loop. After the loop, applicationModel again means the tapped app,
                            // whose category is used below.
                            ApplicationModel applicationModel = appCategoryModel.getApplicationModelList().get(index1);
                            if(applicationModel.getStatus() != 1) {
                                isGreen = false;
                            }
                            if(applicationModel.getStatus() != 2) {
                                isRed = false;
                            }
                        }
                    }
                }

                // All apps allowed: remove(Object) drops the first matching category name and does
                // nothing if it is absent.
                if(isGreen) {
                    if(devicePos == 0) {
                        if(ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList() != null) {
                            List<String> forbiddenCategoriesList =  ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList();
                            forbiddenCategoriesList.remove(applicationModel.getCategory());
                            ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList(forbiddenCategoriesList);
                        }
                    }
                    else {
                        if(ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2() != null) {
                            List<String> forbiddenCategoriesList =  ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2();
                            forbiddenCategoriesList.remove(applicationModel.getCategory());
                            ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList2(forbiddenCategoriesList);
                        }
                    }
                }
                // All apps blocked: the category is added only if absent, so it appears at most
                // once.
                if(isRed) {
                    if(devicePos == 0) {
                        if(ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList() != null) {
                            List<String> forbiddenCategoriesList =  ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList();
                            if(!forbiddenCategoriesList.contains(applicationModel.getCategory()))
                                forbiddenCategoriesList.add(applicationModel.getCategory());
                            ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList(forbiddenCategoriesList);
                        }
                    }
                    else {
                        if(ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2() != null) {
                            List<String> forbiddenCategoriesList =  ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2();
                            if(!forbiddenCategoriesList.contains(applicationModel.getCategory()))
                                forbiddenCategoriesList.add(applicationModel.getCategory());
                            ApplicationController.getInstance().getMemoryController().saveForbidenCategoriesList2(forbiddenCategoriesList);
                        }
                    }
                }
                // The adapter redraws before the host activity receives the updated flat list.
                mPIAdapter.notifyDataSetChanged();
                onAppsListChangedListener.onApplicationsListStateChanged(applicationModelArrayList);
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                // On error the model keeps its old status, so the next tap sends the same
                // direction again.
                hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });
        // Statuses 2, 3 and 4 count as blocked, so the request unblocks (1); otherwise it blocks (2)
        int status = 2;
        if(applicationModel.getStatus() == 2 || applicationModel.getStatus() == 4 || applicationModel.getStatus() == 3)
            status = 1;
        HashMap<String, String> headers = new HashMap<>();
        showProgressDialog();
        // The URL carries the device id, the app's package and the computed status.
        networkDAO.getJsonObject(Urls.generateDisableAppUrl(mDeviceId, applicationModel.getApp_package(), status), headers);
    }

    @Override
    public void onChildClicked(ApplicationModel applicationModel, String categoryName, boolean isCategoryDisabled) {
        // The adapter supplies the category name and whether that category is currently disabled.
        showMoreOptionsDialog(applicationModel, categoryName, isCategoryDisabled);
    }

    /**
     * No-op; this fragment does nothing when told it has resumed.
     */
    @Override
    public void onResumeFragment(ApplicationModel applicationModel) {}

    /**
     * No-op; list changes are reported outward through onAppsListChangedListener, not received
     * here.
     */
    @Override
    public void onApplicationsListStateChanged(List<ApplicationModel> applicationModels) {}

    /**
     * The null check covers calls made before any dialog was ever shown.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            // Both dismiss and cancel are called on the same dialog.
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    public void showProgressDialog(){
        // Creates a new dialog on every call and overwrites the reference. It cannot be cancelled
        // by the user, so it stays up until a network callback hides it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_settings));
        progressDialog.show();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Asks the application controller to cancel pending requests under these two endpoint tags
        // when the fragment is destroyed.
        ApplicationController.getInstance().cancelPendingRequests("https://api.service.example/prod/set_categories");
        ApplicationController.getInstance().cancelPendingRequests("https://api.service.example/prod/application_status");
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // mPIAdapter is null until onCreateView runs, so becoming visible earlier does nothing.
        // The host activity must implement GeneralFragmentApplicationsListenerInterface, and
        // requireActivity throws if the fragment is not attached.
        if (visible && mPIAdapter != null) {
            ((GeneralFragmentApplicationsListenerInterface) requireActivity()).refreshAllAppsFragmentVisible();
        }
    }
}
