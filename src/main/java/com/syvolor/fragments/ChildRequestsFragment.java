/*
 * Lists a child's requests concerning web pages, newest first, and lets the parent block or
 * unblock a page through a server call or open it in a browser. The list is a static field that
 * newInstance replaces and every instance shares, and the adapter wraps that same list. A tap
 * stores the page in url_child_request and opens a dialog. Its positive button calls
 * block_web_page, whose success path toggles the status between 2 and 0, passes the change to the
 * host as a WebHistory and a changed request, and redraws. onWebListStateChanged applies changes
 * made elsewhere back onto matching requests by URL.
 */
package com.syvolor.fragments;

import android.content.Intent;
import android.net.Uri;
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
import com.syvolor.adapters.ChildRequestsAdapter;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.interfaces.FragmentLifecycle;
import com.syvolor.interfaces.GeneralFragmentApplicationsListenerInterface;
import com.syvolor.interfaces.OnChildRequestsChangedListner;
import com.syvolor.interfaces.OnChildRequestsListner;
import com.syvolor.interfaces.OnWebListChangedListener;
import com.syvolor.models.ApplicationModel;
import com.syvolor.models.ChildRequests;
import com.syvolor.models.WebHistory;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class ChildRequestsFragment extends BaseFragment implements
        OnChildRequestsListner, FragmentLifecycle, OnWebListChangedListener, OnChildRequestsChangedListner {
    /**
     * Replaced on every newInstance call without a null check, so a null list would throw at
     * size() in onCreateView.
     */
    private static ArrayList<ChildRequests> childRequestsesList = new ArrayList<>();
    private OnChildRequestsChangedListner onChildRequestsChangedListner;
    private ChildRequestsAdapter childRequestsAdapter;
    private OnWebListChangedListener onWebListChangedListener;
    /**
     * Holds the action id of the last tapped request. The dialog message and the Visit button both
     * read it, so it must be set before the dialog is built.
     */
    private String url_child_request;

    /**
     * Rebuilt on each view creation with the requests whose seen flag is 0.
     */
    private ArrayList<ChildRequests> notificationListUnseen = new ArrayList<>();
    public static ChildRequestsFragment cF;


    public static ChildRequestsFragment newInstance(ArrayList<ChildRequests> list) {
        childRequestsesList = list;
        return new ChildRequestsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.child_request, container, false);
        LinearLayout noResultWrapper = rootView.findViewById(R.id.no_result_wrapper);
        RecyclerView recycler = rootView.findViewById(R.id.child_requests_recycler);
        childRequestsAdapter = new ChildRequestsAdapter(childRequestsesList, this);
        if (childRequestsesList.size() == 0) {
            noResultWrapper.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            noResultWrapper.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            // Both casts need the host activity to implement these interfaces. They happen only
            // when rows exist, and the success callback that uses them follows a tap on a row.
            onWebListChangedListener = (OnWebListChangedListener) getActivity();
            onChildRequestsChangedListner = (OnChildRequestsChangedListner) getActivity();
            // Sorts newest first, in place on the shared list, after the adapter received that
            // same list reference. Requests with a null dateTime go last.
            Collections.sort(childRequestsesList, (o1, o2) -> {
                if ((o1.getDateTime() != null) && (o2.getDateTime() != null)) {
                    return o2.getDateTime().compareTo(o1.getDateTime());
                }
                return Boolean.compare(o1.getDateTime() == null, o2.getDateTime() == null);

            });
            recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            recycler.setAdapter(childRequestsAdapter);
            // Cleared first so that a repeated onCreateView does not add the same unseen requests
            // twice.
            notificationListUnseen.clear();
            for (int i = 0; i < childRequestsesList.size(); i++) {
                ChildRequests childRequest = childRequestsesList.get(i);
                if (childRequest.getSeen() == 0)
                    notificationListUnseen.add(childRequest);
            }
        }
        /**
         * update notification state
         */
        ApplicationController.getInstance().getMemoryController().setNotificationState(0);
        return rootView;
    }

    @Override
    public void onChildRequestListner(ChildRequests childRequests) {
        url_child_request = childRequests.getAcionId();
        showMoreOptionsDialog(childRequests);
    }

    private void showMoreOptionsDialog(ChildRequests childRequests) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View view = factory.inflate(R.layout.custom_dialog_title, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        // Status 2 is treated as blocked, as in block_web_page, so the title offers unblocking;
        // otherwise it offers blocking.
        if (childRequests.getActionStatus() == 2) {
            dialog_title.setText(R.string.child_request_web_message);
        } else {
            dialog_title.setText(R.string.block_this_web);
        }
        alertDialogBuilder.setCustomTitle(view);
        alertDialogBuilder.setMessage(url_child_request);

        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }

        });

        alertDialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> block_web_page(childRequests));
        // Any exception from opening the page, such as a null URL or no activity to handle the
        // chooser, is ignored and the dialog just closes.
        alertDialogBuilder.setNeutralButton(R.string.visit, (dialog, which) -> {
            try {
                openBrowser(url_child_request);
            } catch (Exception ignored) {
            }
        });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
    }

    private void openBrowser(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The chooser makes the user pick a browser each time instead of using a default.
        Intent chooser = Intent.createChooser(browserIntent, "Choose browser");
        startActivity(chooser);
    }

    private void block_web_page(final ChildRequests childRequests) {
        RestNetworkDaoObjectListener restNetworkDaoObjectListener = new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                // A status other than 2 becomes 2 after a successful block, and 2 becomes 0 after
                // an unblock. refreshFragment runs before the listeners below, which still receive
                // the new status because it was set first.
                if (childRequests.getActionStatus() != 2) {
                    showAlertDialogMessage(getString(R.string.success_blocked_browsing));
                    childRequests.setActionStatus(2);
                    refreshFragment();
                } else {
                    showAlertDialogMessage(childRequests.getAcionId() + " "
                            + getString(R.string.is_unblocked));
                    childRequests.setActionStatus(0);
                    refreshFragment();
                }
                WebHistory webHistory = new WebHistory();
                webHistory.setStatus(childRequests.getActionStatus());
                webHistory.setUrl(childRequests.getAcionId());
                // Integer.parseInt throws NumberFormatException if the unique id is not a decimal
                // integer, and nothing in this callback catches it.
                webHistory.setId(Integer.parseInt(childRequests.getUniqueId()));
                onWebListChangedListener.onWebListStateChanged(webHistory);
                onChildRequestsChangedListner.onChildRequestChangedListner(childRequests);
                childRequestsAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                showAlertDialogMessage(getResources().getString(R.string.network_error));
            }
        };

        boolean isBlocked;
        // The flag describes the state before the change: status 2 sends true. The local status
        // changes only when the server call succeeds.
        if (childRequests.getActionStatus() == 2) {
            isBlocked = true;
        } else {
            isBlocked = false;
        }
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(restNetworkDaoObjectListener);
        HashMap<String, String> params = new HashMap<>();
        // No progress dialog is shown, and the params map is empty; the request id and the flag
        // travel only in the URL.
        restNetworkDAO.getJsonObject(Urls.generateResponseRequestUrl(childRequests.getRequestId(), isBlocked), params);
    }

    private void refreshFragment() {
        GeneralFragmentApplicationsListenerInterface generalFragment = (GeneralFragmentApplicationsListenerInterface) requireActivity();
        // The host rebuilds the screen for the currently selected child's name, with an empty
        // second argument.
        generalFragment.refreshChildRequestsAppFragment(ApplicationController.getInstance().getMemoryController().getSelectedChild().getName(), "");
    }

    @Override
    public void onChildRequestChangedListner(ChildRequests childRequests) {
        // Only redraws, since the changed request object is already in the shared list.
        childRequestsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResumeFragment(ApplicationModel applicationModel) {

    }

    @Override
    public void onWebListStateChanged(WebHistory webHistory) {
        // Matches on exact URL equality and updates every matching request, notifying the adapter
        // once per match. A request with a null action id would throw here.
        for (int i = 0; i < childRequestsesList.size(); i++) {
            ChildRequests childRequests = childRequestsesList.get(i);
            if (childRequests.getAcionId().equals(webHistory.getUrl())) {
                childRequests.setActionStatus(webHistory.getStatus());
                childRequestsesList.set(i, childRequests);
                childRequestsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the controller to cancel pending requests registered under these two endpoint
        // strings when the fragment is destroyed.
        ApplicationController.getInstance().cancelPendingRequests("https://api.example/prod/change_notification_status");
        ApplicationController.getInstance().cancelPendingRequests("https://api.example/prod/change_web_status ");
    }
}
