/*
 * Lets the user manage a list of blocked web pages for the selected child. Rows come from a static
 * list set by newInstance. Tapping a row opens a read-only dialog that can unblock it, and the add
 * button opens a dialog that validates a typed address and blocks it. Either request, on success,
 * reports a WebHistory with status 0 (unblocked) or 2 (blocked) to the hosting activity. The same
 * fragment receives such reports through onWebListStateChanged, which adds or removes rows by URL
 * and switches the empty view. A static counter, webPageStatus, decides whether the progress
 * dialog and which success alert appear.
 */
package com.syvolor.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseFragment;
import com.syvolor.adapters.WebPagesListAdapter;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.accessibility.AccessibilityHelper;
import com.syvolor.interfaces.OnWebListChangedListener;
import com.syvolor.interfaces.OnWebPagesClickListner;
import com.syvolor.models.WebHistory;
import com.syvolor.models.WebPage;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListFragment extends BaseFragment implements OnWebPagesClickListner, OnWebListChangedListener, View.OnClickListener {

    /**
     * Shared by every instance in the process and replaced by each newInstance call; the adapter
     * is given this same list, so edits here appear once the adapter is notified.
     */
    private static ArrayList<WebPage> webPagesList = new ArrayList<>();
    private WebPagesListAdapter webPagesListAdapter;
    private ProgressDialog progressDialog;
    private RecyclerView darlRecyclerView;
    private LinearLayout no_result_wrapper;
    private OnWebListChangedListener onWebListChangedListener;
    private Button block_web_page;
    /**
     * Read and stepped by checkWebPageStatus and the success handlers: 0 shows the progress dialog
     * and the normal success alert, 1 and 2 are advanced silently, and 3 is reset to 0 with the
     * changed alert.
     */
    private static int webPageStatus;
    /**
     * Lowercased text from the add dialog, replaced by the extracted domain when that text is
     * valid.
     */
    private String blocking_url;
    /**
     * URL of the last tapped row; the unblock success handler finds the row to remove by this
     * value, not by the page object passed in.
     */
    private String url_unblock;


    /**
     * Keeps the caller's list itself, not a copy, and puts nothing in the fragment's arguments, so
     * the rows exist only in the static field.
     */
    public static BlackListFragment newInstance(ArrayList<WebPage> webPages) {

        webPagesList = webPages;
        return new BlackListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dark, container, false);

        no_result_wrapper = rootView.findViewById(R.id.no_result_wrapper);
        darlRecyclerView = rootView.findViewById(R.id.dark_recycler);
        block_web_page = rootView.findViewById(R.id.add_page_blok);
        block_web_page.setOnClickListener(this);


        // An empty list shows the no-result view instead of the recycler; the block button stays
        // visible in both cases so a first page can be added.
        if (webPagesList.size() == 0){
            no_result_wrapper.setVisibility(View.VISIBLE);
            darlRecyclerView.setVisibility(View.GONE);
            block_web_page.setVisibility(View.VISIBLE);
        }
        else {
            no_result_wrapper.setVisibility(View.GONE);
            darlRecyclerView.setVisibility(View.VISIBLE);
            block_web_page.setVisibility(View.VISIBLE);
        }

        darlRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        webPagesListAdapter = new WebPagesListAdapter(webPagesList, this);
        darlRecyclerView.setAdapter(webPagesListAdapter);

        // The hosting activity must implement OnWebListChangedListener or this cast throws
        // ClassCastException; both request handlers report through this reference.
        onWebListChangedListener = (OnWebListChangedListener) getActivity();

        return rootView;
    }

    @Override
    public void onWebPageClickListner(WebPage webPage) {

        // Kept in a field because the unblock success callback runs later and matches rows by this
        // URL.
        url_unblock = webPage.getUrl();

        editUnblockWebPage(webPage);
    }

    private void unblock_web_page(WebPage webPage){

        RestNetworkDAO REST_networkDAOObject = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {

                hideProgressDialog();

                // In state 0 the unblocked alert shows and the state stays 0; in state 1 it moves
                // to 2 with no alert; in state 2 it moves to 3, which the next check resets to 0
                // and answers with the changed alert instead.
                if (checkWebPageStatus()){
                    showAlertDialogMessage(url_unblock + " " + getString(R.string.is_unblocked));
                }

                if (webPageStatus == 3){

                    webPageStatus = 0;
                    showAlertDialogMessage(getString(R.string.is_changed));
                }

                // The loop below has no break, so with duplicate URLs position ends on the last
                // match and only that row is removed; -1 means no row matched.
                int position = -1;

                for (int i = 0; i < webPagesList.size(); i++) {
                    WebPage webPage = webPagesList.get(i);
                    if (webPage.getUrl().equals(url_unblock)) {
                        position = i;
                    }
                }

                WebHistory webHistory = new WebHistory();

                webHistory.setStatus(0);
                webHistory.setUrl(url_unblock);


                if (position != -1){
                    webPagesList.remove(position);
                }

                webPagesListAdapter.notifyDataSetChanged();

                // Status 0 tells the activity this URL is now unblocked.
                onWebListChangedListener.onWebListStateChanged(webHistory);


            }

            @Override
            public void onNetworkDAOError(VolleyError errorMsg) {
                hideProgressDialog();

                showAlertDialogMessage(getResources().getString(R.string.network_error));
            }
        });


        HashMap<String,String> params = new HashMap<>();
        // The progress dialog appears only in state 0; the handlers still call hideProgressDialog,
        // which handles a dialog that was never created.
        if (webPageStatus == 0){
            showProgressDialog();
        }
        // The child id is parsed from a string, so a non-numeric id throws NumberFormatException
        // before any request is sent.
        REST_networkDAOObject.getJsonObject(Urls.generateRemoveWebUrlFromBlackList(
                Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId()), 
                webPage.getId()), params);
    }

    private void addBlockUrlPage(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customTitle = inflater.inflate(R.layout.custom_dialog_title, null);
        TextView titletext = customTitle.findViewById(R.id.dialog_title);
        titletext.setText(getString(R.string.add_block_web_page));
        dialogBuilder.setCustomTitle(customTitle);
        View body = inflater.inflate(R.layout.body_dialog_add_website, null);
        final EditText add_block_website_edit = body.findViewById(R.id.add_block_website_edit);
        // Puts the cursor at the end of any text the layout preloads.
        add_block_website_edit.setSelection(add_block_website_edit.getText().length());
        dialogBuilder.setView(body);

        dialogBuilder.setNegativeButton(R.string.cancel, (dialog, witch) -> {
            try{
                dialog.dismiss();
            } catch (Exception e){}
        });

        dialogBuilder.setPositiveButton(R.string.block_website, (dialog, witch) -> {

            // Input is lowercased first; an empty string and anything getDomainIfValidWebPage
            // rejects by returning null both end in the same not-valid alert.
            blocking_url = add_block_website_edit.getText().toString().toLowerCase();
            if (blocking_url.length() != 0) {

                String url = AccessibilityHelper.getDomainIfValidWebPage(blocking_url);
                if (url != null ){

                    // Only the extracted domain is stored and sent, not the full typed text.
                    blocking_url = url;
                    block_url_page(url);
                }
                else{
                    showAlertDialogMessage(getString(R.string.not_valid_web_page));
                }
            }
            else {
                showAlertDialogMessage(getString(R.string.not_valid_web_page));
            }
        });

        AlertDialog show = dialogBuilder.create();
        show.show();


        // Buttons are looked up after show() because an AlertDialog creates its button views only
        // when it is shown.
        show.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        show.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        show.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        EditText focusEditText = show.findViewById(R.id.add_block_website_edit);
        focusEditText.requestFocus();
    }

    private void editUnblockWebPage(WebPage webPage){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customTitle = inflater.inflate(R.layout.custom_dialog_title, null);
        TextView titletext = customTitle.findViewById(R.id.dialog_title);
        titletext.setText(getString(R.string.edit_block_web_page));
        dialogBuilder.setCustomTitle(customTitle);
        View body = inflater.inflate(R.layout.body_dialog_edit_website, null);
        final EditText add_block_website_edit = body.findViewById(R.id.add_block_website_edit);
        final TextView add_block_website_edit_labell = body.findViewById(R.id.add_block_website_edit_labell);
        // Concatenating with an empty string turns a null URL into the text "null" instead of
        // failing.
        add_block_website_edit.setText(""+ webPage.getUrl());
        add_block_website_edit.setSelection(add_block_website_edit.getText().length());
        dialogBuilder.setView(body);

        dialogBuilder.setNegativeButton(R.string.cancel, (dialog, witch) -> {
            try{
                dialog.dismiss();
            } catch (Exception e){}
        });
        dialogBuilder.setPositiveButton(R.string.unblock, (dialog, witch) -> unblock_web_page(webPage));


        AlertDialog show = dialogBuilder.create();
        show.show();


        show.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        show.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        show.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);


        EditText focusEditText = show.findViewById(R.id.add_block_website_edit);
        // Disabled so the address can only be confirmed, not edited; the unblock request uses the
        // page's id, not the field's text.
        focusEditText.setEnabled(false);
        add_block_website_edit_labell.setVisibility(View.GONE);
    }

    /**
     * The parameter shadows the field of the same name, and the success callback captures this
     * parameter.
     */
    private void block_url_page(String blocking_url){

        RestNetworkDAO REST_networkDAOObject = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) throws JSONException {

                hideProgressDialog();

                if (checkWebPageStatus()){
                    showAlertDialogMessage(getString(R.string.success_blocked_browsing));
                }

                if (webPageStatus == 3){
                    webPageStatus = 0;
                    showAlertDialogMessage(getString(R.string.is_changed));
                }

                WebHistory webHistory = new WebHistory();

                webHistory.setStatus(2);
                webHistory.setUrl(blocking_url);
                // The server id is read from data.addWebPage.id; a missing key throws
                // JSONException out of this callback after the alerts but before the activity is
                // told.
                webHistory.setId(response.getJSONObject("data").getJSONObject("addWebPage").getInt("id"));

                WebPage webPage = new WebPage();
                webPage.setStatus("2");
                webPage.setUrl(blocking_url);

                // Status 2 marks the URL as blocked for the listener.
                onWebListChangedListener.onWebListStateChanged(webHistory);

            }

            @Override
            public void onNetworkDAOError(VolleyError errorMsg) {
                hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });

        HashMap<String,String> params = new HashMap<>();
        if (webPageStatus == 0){
            showProgressDialog();
        }
        REST_networkDAOObject.getJsonObject(Urls.generateAddWebUrlToBlackList(
                Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId()), blocking_url), params);
    }

    /**
     * Returns true only in state 0 and leaves it unchanged; states 1 and 2 advance by one and
     * return false; 3 and any other value are left as they are.
     */
    private boolean checkWebPageStatus() {

        boolean getAlert = false;

        if (webPageStatus == 0) {
            getAlert = true;
        } else if (webPageStatus == 1) {
            webPageStatus = 2;
        } else if (webPageStatus == 2) {
            webPageStatus = 3;
        }

        return getAlert;
    }

    public void hideProgressDialog(){

        // Null until the first request made in state 0.
        if (progressDialog != null ){
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    public void showProgressDialog(){

        // Each call creates a new dialog and replaces the reference; the user cannot cancel it, so
        // it stays until a response handler hides it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.web_page_status_changing));
        progressDialog.show();
    }

    @Override
    public void onWebListStateChanged(WebHistory webHistory) {


        // Rows are matched by exact URL; every match takes the new status as text, and position
        // ends on the last match.
        boolean isInTheList = false;
        int position = 0;
        WebPage webPage1 = new WebPage();

        for (int i = 0; i < webPagesList.size(); i++) {
            WebPage webPage = webPagesList.get(i);
            if (webPage.getUrl().equals(webHistory.getUrl())) {
                webPage.setStatus(String.valueOf(webHistory.getStatus()));
                isInTheList = true;
                position = i;
            }
        }

        // Found and not blocked removes that row; not found and blocked appends a row built from
        // the history's fields. Found and blocked only updates the status; not found and unblocked
        // changes no rows. For example, status 0 for a URL at index 3 removes index 3, and if that
        // empties the list the no-result view appears.
        if (isInTheList && !(webHistory.getStatus() == 2)){

            webPagesList.remove(position);
        }
        else if (!isInTheList && webHistory.getStatus() == 2){

            webPage1.setUrl(webHistory.getUrl());
            webPage1.setId(webHistory.getId());

            webPage1.setChildId(webHistory.getChildId());
            webPage1.setDeviceId(webHistory.getDeviceId());
            webPage1.setDeviceName(webHistory.getDeviceName());
            webPage1.setStatus(String.valueOf(2));
            webPagesList.add(webPage1);
        }

        if (webPagesList.size() == 0){
            no_result_wrapper.setVisibility(View.VISIBLE);
            darlRecyclerView.setVisibility(View.GONE);
            block_web_page.setVisibility(View.VISIBLE);
        }
        else {
            no_result_wrapper.setVisibility(View.GONE);
            darlRecyclerView.setVisibility(View.VISIBLE);
            block_web_page.setVisibility(View.VISIBLE);
        }


        // The adapter shares this list, so a single notify redraws after any of the branches
        // above.
        webPagesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the add button is routed to this listener.
        if (v.getId() == R.id.add_page_blok) {
            addBlockUrlPage();
        }
    }


    @Override
    public void onDestroy() {
        // Requests are cancelled by tag because the request objects are locals and are not kept in
        // fields.
        super.onDestroy();
        ApplicationController.getInstance().cancelPendingRequests("https://api.example/prod/change_web_status ");
        ApplicationController.getInstance().cancelPendingRequests("https://api.example/prod/add_web_page");
        ApplicationController.getInstance().cancelPendingRequests("https://api.example/prod/edit-web-page");
    }
}
