/*
 * Lists a child's requests concerning apps and lets the parent block or enable the app behind a
 * request through a server call. The list and device position are static fields that newInstance
 * sets and every instance shares. The adapter wraps that same list, so status changes made on the
 * request objects appear after notifyDataSetChanged. A tap reaches onChildRequestListner, which
 * opens a dialog whose positive button calls handleApplicationRequest; its success path updates
 * the request, notifies the host activity and the adapter, and refreshes through the host once the
 * user taps OK. The host activity is cast to OnChildRequestsChangedListner and
 * GeneralFragmentApplicationsListenerInterface, so it must implement both.
 */
package com.syvolor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseFragment;
import com.syvolor.adapters.ChildRequestsAppAdapter;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.interfaces.FragmentLifecycle;
import com.syvolor.interfaces.GeneralFragmentApplicationsListenerInterface;
import com.syvolor.interfaces.OnAppsListChangedListener;
import com.syvolor.interfaces.OnChildRequestsChangedListner;
import com.syvolor.interfaces.OnChildRequestsListner;
import com.syvolor.models.ApplicationModel;
import com.syvolor.models.ChildRequests;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class ChildRequestsAppFragment extends BaseFragment implements
        OnChildRequestsListner, FragmentLifecycle, OnAppsListChangedListener, OnChildRequestsChangedListner {
    /**
     * Static, so every instance and its adapter see the list from the latest newInstance call that
     * passed a non-null list.
     */
    private static List<ChildRequests> childRequestsesList = new ArrayList<>();
    /**
     * Handed unchanged to the adapter. It keeps its last value, or 1 before any non-null
     * newInstance call.
     */
    private static int devicePos = 1;
    public static ChildRequestsAppFragment cF;
    private ChildRequestsAppAdapter childRequestsAdapter;
    private OnChildRequestsChangedListner onChildRequestsChangedListner;
    private ProgressDialog progressDialog;

    public static ChildRequestsAppFragment newInstance(List<ChildRequests> list, int pos) {
        // A null list leaves both the previous list and the previous position in place, so pos is
        // then ignored.
        if (list != null) {
            childRequestsesList = list;
            devicePos = pos;
        }
        return new ChildRequestsAppFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.child_request, container, false);
        LinearLayout noResultWrapper = rootView.findViewById(R.id.no_result_wrapper);
        RecyclerView recycler = rootView.findViewById(R.id.child_requests_recycler);
        // The adapter is created even for an empty list, so the callbacks below that notify it do
        // not meet a null adapter after the first view creation.
        childRequestsAdapter = new ChildRequestsAppAdapter(childRequestsesList, this, devicePos);

        if (childRequestsesList.size() < 1) {
            noResultWrapper.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            noResultWrapper.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            // Set only when rows exist. The success callback that uses it can only follow a tap on
            // a row. The cast throws ClassCastException if the host activity does not implement
            // the interface.
            onChildRequestsChangedListner = (OnChildRequestsChangedListner) getActivity();
            recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            recycler.setAdapter(childRequestsAdapter);
        }
        // Stores 0 as the notification state each time the view is created, whether the list is
        // empty or not.
        ApplicationController.getInstance().getMemoryController().setNotificationState(0);
        return rootView;
    }

    @Override
    public void onChildRequestListner(ChildRequests childRequests) {
        showMoreOptionsDialog(childRequests);
    }

    private void showMoreOptionsDialog(ChildRequests childRequests) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View view = factory.inflate(R.layout.custom_dialog_title, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        alertDialogBuilder.setCustomTitle(view);
        String message;
        String rightBtn;
        // Status 2 is treated as blocked, as in handleApplicationRequest, so those requests are
        // offered enabling; any other status is offered blocking.
        if (childRequests.getActionStatus() == 2) {
            message = getString(R.string.child_request_app_message);
            rightBtn = getString(R.string.enable_app);
        } else {
            message = getString(R.string.child_request_app_message_recall);
            rightBtn = getString(R.string.block_this_app);
        }
        alertDialogBuilder.setMessage(message);
        // The request's action id is the dialog title, and the status-specific text is the
        // message.
        dialog_title.setText(childRequests.getAcionId());

        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }

        });

        // The positive button's label follows the status chosen above. Pressing it starts the
        // server call without a second confirmation.
        alertDialogBuilder.setPositiveButton(rightBtn, (dialog, which) -> handleApplicationRequest(childRequests));

        AlertDialog dialog = alertDialogBuilder.create();

        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
    }

    /**
     * Sends the current blocked state to the server, then flips the local status on success (2
     * becomes 1, anything else becomes 2) before the listener and the adapter hear of it; OK on
     * the success dialog refreshes the screen. The error path leaves the status unchanged.
     */
    private void handleApplicationRequest(final ChildRequests childRequests) {
        boolean isBlocked;
        RestNetworkDaoObjectListener responseListener = new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                hideProgressDialog();
                if (childRequests.getActionStatus() == 2) {
                    childRequests.setActionStatus(1);
                    // requireContext throws IllegalStateException if the fragment is no longer
                    // attached when the response arrives.
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setTitle(requireContext().getString(R.string.info));
                    builder.setMessage(childRequests.getAcionId() + " " + getString(R.string.app_is_successfully_unblocked));
                    // The dialog cannot be cancelled, so the refresh happens only through OK.
                    builder.setCancelable(false);
                    builder.setPositiveButton(requireContext().getString(R.string.ok), (dialog, button) -> {
                        refreshFragment();
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                } else {
                    childRequests.setActionStatus(2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setTitle(requireContext().getString(R.string.info));
                    builder.setMessage(childRequests.getAcionId() + " " + getString(R.string.app_is_successfully_blocked));
                    builder.setCancelable(false);
                    builder.setPositiveButton(requireContext().getString(R.string.ok), (dialog, button) -> {
                        refreshFragment();
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                }
                // This runs right after the info dialog is shown, before OK is tapped, with the
                // new status.
                onChildRequestsChangedListner.onChildRequestChangedListner(childRequests);
                childRequestsAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        };
        // The flag describes the state before the change: status 2 sends true. The local status is
        // changed only in the success callback.
        if (childRequests.getActionStatus() == 2) {
            isBlocked = true;
        } else {
            isBlocked = false;
        }

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(responseListener);
        HashMap<String, String> params = new HashMap<>();
        // The progress dialog cannot be cancelled, so it stays until one of the two callbacks
        // hides it.
        showProgressDialog();
        // The params map is empty; the request id and the flag travel only in the URL built from
        // them.
        restNetworkDAO.getJsonObject(Urls.generateResponseRequestUrl(childRequests.getRequestId(), isBlocked), params);
    }

    private void refreshFragment() {
        GeneralFragmentApplicationsListenerInterface generalFragment = (GeneralFragmentApplicationsListenerInterface) requireActivity();
        // The host rebuilds the screen for the currently selected child's name, with an empty
        // second argument.
        generalFragment.refreshChildRequestsAppFragment(ApplicationController.getInstance().getMemoryController().getSelectedChild().getName(), "");
    }

    /**
     * Needed because the callbacks call it unconditionally, and the field is null until
     * showProgressDialog has run once.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    public void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_settings));
        progressDialog.show();
    }

    @Override
    public void onChildRequestChangedListner(ChildRequests childRequests) {
        // Only redraws, because changes arrive already applied to the request objects held in the
        // shared list.
        childRequestsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResumeFragment(ApplicationModel applicationModel) {
        // The adapter is null until onCreateView has run, and this callback can come earlier.
        if (childRequestsAdapter != null) {
            childRequestsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onApplicationsListStateChanged(List<ApplicationModel> applicationModelList) {
        // For each request, every app is checked, so the cost is requests × apps. If two apps
        // share the request's action name and carry statuses 1 and then 2, the request ends with
        // 2, because the last match wins.
        for (int i = 0; i < childRequestsesList.size(); i++) {

            ChildRequests request = childRequestsesList.get(i);
            for (int j = 0; j < applicationModelList.size(); j++) {
                ApplicationModel application = applicationModelList.get(j);
                // Matching is exact string equality of package and action name. A null package
                // would throw here.
                if (application.getApp_package().equals(request.getActionName())) {
                    request.setActionStatus(application.getStatus());
                }
            }
            childRequestsesList.set(i, request);
        }
        if (childRequestsAdapter != null) {
            childRequestsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the controller to cancel pending requests registered under these two endpoint
        // strings when the fragment is destroyed.
        ApplicationController.getInstance().cancelPendingRequests("https://api.example/prod/application_status");
        ApplicationController.getInstance().cancelPendingRequests("https://api.example/prod/change_notification_status");
    }
}
