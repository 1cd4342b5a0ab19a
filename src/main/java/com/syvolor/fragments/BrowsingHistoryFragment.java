/*
 * Shows the selected child's browsing history newest first and lets the user block, unblock or
 * open each visited address. newInstance converts each entry's time to the Europe/Belgrade zone
 * and stores the list in a static field that the adapter displays. A tap records the entry in
 * mWebHistory and url_string and opens an options dialog. Confirming sends one request whose
 * success flips the entry's status between 2 (blocked) and 0 and reports it to the hosting
 * activity. Updates arriving through onWebListStateChanged copy the new status onto every entry
 * with the same URL.
 */
package com.syvolor.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.syvolor.adapters.BrowsingHistoryAdapter;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.interfaces.OnWebClickListner;
import com.syvolor.interfaces.OnWebListChangedListener;
import com.syvolor.models.WebHistory;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowsingHistoryFragment extends BaseFragment implements OnWebClickListner, OnWebListChangedListener {


    /**
     * Static, so every instance shares the list last given to newInstance; the sort in
     * onCreateView reorders it in place.
     */
    private static ArrayList<WebHistory> webHistoriesList = new ArrayList<>();
    private BrowsingHistoryAdapter browsingHistoryAdapter;
    private OnWebListChangedListener onWebListChangedListener;
    /**
     * The tapped entry, read later by the request's success callback; a second tap before the
     * response arrives replaces it and url_string.
     */
    private WebHistory mWebHistory;
    private String url_string;
    private ProgressDialog progressDialog;


    public static BrowsingHistoryFragment newInstance(ArrayList<WebHistory> webHistories) {

        // Both formats share one pattern, so only the zone differs: a time parsed in the device
        // zone is written back as that instant's clock time in Europe/Belgrade, shifted by the
        // difference between the two offsets.
        SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat targetDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        sourceDateFormat.setTimeZone(TimeZone.getDefault());
        targetDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Belgrade"));

        for (int i = 0; i < webHistories.size(); i++) {

            WebHistory webHistory = webHistories.get(i);

            try {

                // An unparseable or null time is caught and logged, leaving that entry's time
                // unchanged; the other entries are still converted.
                Date date = sourceDateFormat.parse(webHistory.getTime());
                String targetDate = targetDateFormat.format(date);
                webHistory.setTime(targetDate);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        // The caller's list is kept itself, with its times already rewritten in place.
        webHistoriesList = webHistories;
        return new BrowsingHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_browsing, container, false);
        LinearLayout no_result_wrapper = rootView.findViewById(R.id.no_result_wrapper);
        RecyclerView recyclerView = rootView.findViewById(R.id.browsing_recycler);

        browsingHistoryAdapter = new BrowsingHistoryAdapter(webHistoriesList, getActivity(), this);
        if (webHistoriesList.size() == 0){
            recyclerView.setVisibility(View.GONE);
            no_result_wrapper.setVisibility(View.VISIBLE);
        } else {
            no_result_wrapper.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The activity is cast only when there are rows to show; it must implement
            // OnWebListChangedListener or this throws ClassCastException.
            onWebListChangedListener = (OnWebListChangedListener) getActivity();
            // Sorts newest first, in place. Visits with a null dateTime go last.
            Collections.sort(webHistoriesList, (o1, o2) -> {

                if (o1.getDateTime() != null && o2.getDateTime() != null){
                    return o2.getDateTime().compareTo(o1.getDateTime());
                }
                else{
                    return Boolean.compare(o1.getDateTime() == null, o2.getDateTime() == null);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(browsingHistoryAdapter);
        }

        return rootView;
    }

    @Override
    public void onWebBrowsingHistoryClicked(WebHistory webHistory) {

        mWebHistory = webHistory;
        url_string = mWebHistory.getUrl();

        showMoreOptionsDialog(mWebHistory);
    }

    private void showMoreOptionsDialog(WebHistory webHistory) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customTitle = inflater.inflate(R.layout.custom_dialog_title, null);
        TextView titletext = customTitle.findViewById(R.id.dialog_title);
        // Status 2 counts as blocked, so any other value offers blocking.
        if (webHistory.getStatus() != 2 ){
            titletext.setText(getString(R.string.block_this_web));
        }
        else{
            titletext.setText(getString(R.string.unblock_this_web));
        }
        dialogBuilder.setCustomTitle(customTitle);
        // The message is the URL stored by the tap handler, not one read from the entry passed in.
        dialogBuilder.setMessage(url_string);

        dialogBuilder.setNegativeButton(R.string.cancel, (dialog, witch) -> {
            try{
                dialog.dismiss();
            } catch (Exception e){}
        });

        dialogBuilder.setPositiveButton(R.string.confirm, (dialog, witch) -> {

            // The same request is sent whether blocking or unblocking; only the success handler
            // checks the current status.
            block_web_page();
        });

        dialogBuilder.setNeutralButton(R.string.visit, (dialog, witch) -> {

            try{
                openBrowser(webHistory.getUrl());
            } catch (Exception e){
                e.printStackTrace();
            }
        });

        final AlertDialog show = dialogBuilder.create();
        show.show();

        // Buttons exist only after show(), so caps are turned off here.
        show.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        show.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        show.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
    }

    private void openBrowser(String url){

        // A bare host gets an http prefix so the parsed Uri has a web scheme; the chooser asks
        // each time which app should open it.
        if (!url.startsWith("http://") && !url.startsWith("https://")){

            url = "http://" + url;
        }

        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        startActivity(Intent.createChooser(appIntent, "Choose browser"));
    }

    private void block_web_page(){

        RestNetworkDAO REST_networkDAOObject = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) throws JSONException {

                hideProgressDialog();

                // Toggles the local status: any value but 2 becomes 2 with the blocked alert, and
                // 2 becomes 0 with the unblocked alert.
                if (mWebHistory.getStatus() != 2){

                    showAlertDialogMessage(getString(R.string.success_blocked_browsing));
                    mWebHistory.setStatus(2);
                }
                else {
                    showAlertDialogMessage(mWebHistory.getUrl() + " " + getString(R.string.success_unblocked_page));
                    mWebHistory.setStatus(0);
                }
                // The id comes from data.addWebPage.id; a missing key throws JSONException after
                // the status change but before the activity is notified.
                mWebHistory.setId(response.getJSONObject("data").getJSONObject("addWebPage").getInt("id"));

                onWebListChangedListener.onWebListStateChanged(mWebHistory);
                browsingHistoryAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNetworkDAOError(VolleyError errorMsg) {
                hideProgressDialog();
                showAlertDialogMessage(getResources().getString(R.string.network_error));
            }
        });

        HashMap<String,String> params = new HashMap<>();
        int childId = Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId());
        // Shown for every request here; both response handlers hide it.
        showProgressDialog();
        REST_networkDAOObject.getJsonObject(Urls.generateAddWebUrlToBlackList(childId, url_string), params);
    }

    public void hideProgressDialog(){

            // Null until the first request is sent.
            if (progressDialog != null ){
                progressDialog.dismiss();
                progressDialog.cancel();
            }
    }

        public void showProgressDialog(){

            // A new non-cancellable dialog each call, replacing the previous reference.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.web_page_status_changing));
            progressDialog.show();
        }

    @Override
    public void onWebListStateChanged(WebHistory webHistory) {

        // Every entry with a matching URL takes the new status, so repeated visits to one address
        // change together, with a redraw per match.
        for (int i = 0; i < webHistoriesList.size(); i++) {
            WebHistory selectedHistory = webHistoriesList.get(i);
            if (selectedHistory.getUrl().equals(webHistory.getUrl())) {
                selectedHistory.setStatus(webHistory.getStatus());
                webHistoriesList.set(i,selectedHistory);
                browsingHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The request is cancelled by tag because the request object is a local and is not kept in
        // a field.
        super.onDestroy();
        ApplicationController.getInstance().cancelPendingRequests("https://api.example/prod/change_web_status ");
    }
}
