/*
 * Shows the selected child's alert keywords in a vertical list and lets the parent add or delete
 * them, each change going to the server first. onCreate wires the list to a shared ArrayList and
 * starts fetchKeywordsRequest. Tapping a row calls onKeywordClick, which opens the delete dialog;
 * the add button opens the add dialog. Each request shows a progress dialog, hides it in both
 * callbacks, then updates mKeywordAlertList and calls notifyDataSetChanged so the adapter redraws
 * from the same list.
 */
package com.syvolor.activities.parent_activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.adapters.KeyWordAlertAdapter;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.Utility;
import com.syvolor.interfaces.OnKeywordClickListener;
import com.syvolor.models.KeywordAlertModel;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's row-click listener, so taps on a keyword come back here through
 * onKeywordClick.
 */
public class KeywordAlertActivity extends BaseActivity implements OnKeywordClickListener {

    RecyclerView recyclerKeywords;
    /**
     * The only copy of the keyword list. The adapter holds this same instance, so every change
     * here must be followed by notifyDataSetChanged to show on screen.
     */
    ArrayList<KeywordAlertModel> mKeywordAlertList = new ArrayList<>();
    KeyWordAlertAdapter keyWordAlertAdapter;
    Button addKeywordButton;
    FrameLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_keyword_alert);

        recyclerKeywords = findViewById(R.id.recycler_view);
        addKeywordButton = findViewById(R.id.add_keyword_button);
        backButton = findViewById(R.id.back_button);

        recyclerKeywords.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Passing this as the listener is what routes a row tap to onKeywordClick and from there
        // to the delete dialog.
        keyWordAlertAdapter = new KeyWordAlertAdapter(mKeywordAlertList, this);
        recyclerKeywords.setAdapter(keyWordAlertAdapter);

        backButton.setOnClickListener(view -> onBackPressed());

        addKeywordButton.setOnClickListener(view -> openAddKeywordWindow());

        // The list starts empty and is filled only when this request succeeds.
        fetchKeywordsRequest();

    }



    /**
     * Asks for confirmation before a delete, quoting the keyword in the title. Only the positive
     * button sends the request; cancel just closes the dialog.
     */
    public void openDeleteKeywordWindow(final KeywordAlertModel keywordAlertModel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
        ((TextView) customView.findViewById(R.id.dialog_title)).setText(getString(R.string.delete_keyword_title) + " \"" + keywordAlertModel.getKeyword() + "\"?");
        builder.setCustomTitle(customView);
        builder.setMessage(getString(R.string.remove_keyword));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                getLogger().withCause(e);
            }
        });
        builder.setPositiveButton(R.string.delete_keyword, (dialog, which) -> {
            sendDeleteKeywordRequest(keywordAlertModel);
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The dialog's buttons can only be looked up after show(), which is why the text-case
        // change comes after it.
        Button btn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn.setAllCaps(false);
        Button btn2 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn2.setAllCaps(false);
        Button btn3 = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        btn3.setAllCaps(false);
    }

    public void openAddKeywordWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.custom_dialog_title, null);
        ((TextView) customView.findViewById(R.id.dialog_title)).setText(getString(R.string.add_keyword_title));
        builder.setCustomTitle(customView);
        View v = inflater.inflate(R.layout.body_dialog_add_keyword, null);
        final EditText edtxt = v.findViewById(R.id.edit_keyword);
        // Puts the caret at the end of any preset text in the field.
        edtxt.setSelection(edtxt.getText().length());
        builder.setView(v);

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                getLogger().withCause(e);
            }
        });
        // The checks run only when Add is pressed. A rejected keyword closes the dialog and shows
        // a message instead of keeping the input.
        builder.setPositiveButton(R.string.add_keyword_title, (dialog, which) -> {
            String keyword = edtxt.getText().toString().trim();
            // The keyword needs at least three characters after trimming. For example, "  ab "
            // trims to "ab" (length 2) and is rejected as too short.
            if (keyword.length() > 2) {
                boolean exist_keyword = false;
                // The duplicate test is an exact, case-sensitive equals against the loaded list,
                // so "Word" and "word" both pass. The loop keeps going after a match, but the
                // result is the same.
                for (int i = 0; i < mKeywordAlertList.size(); i++) {
                    if (mKeywordAlertList.get(i).getKeyword().equals(keyword)) {
                        exist_keyword = true;
                    }
                }
                if(!exist_keyword)
                addKeywordRequest(keyword);
                else
                    showAlertDialogMessage(getString(R.string.keyword_exist));
            } else {
                showAlertDialogMessage(getString(R.string.keyword_too_small));
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button btn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn.setAllCaps(false);
        Button btn2 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn2.setAllCaps(false);
        Button btn3 = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        btn3.setAllCaps(false);
        EditText key = alertDialog.findViewById(R.id.edit_keyword);
        key.requestFocus();
    }

    /**
     * The new keyword is added to the list from the server's reply rather than by fetching the
     * whole list again. Its id is read from data.addWord.id, so a later delete of it can find it
     * on the server.
     */
    private void addKeywordRequest(String keyword) {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) throws JSONException {
                Utility.hideProgressDialog();
                KeywordAlertModel keywordAlertModel = new KeywordAlertModel();
                keywordAlertModel.setKeyword(keyword);
                // If the reply lacks data, addWord or id, getJSONObject or getInt throws
                // JSONException out of this callback before anything is added to the list.
                keywordAlertModel.setKeywordId(jsonObject.getJSONObject("data").getJSONObject("addWord").getInt("id"));
                mKeywordAlertList.add(keywordAlertModel);
                keyWordAlertAdapter.notifyDataSetChanged();
                showAlertDialogMessage(getString(R.string.keyword_add_success));
            }

            @Override
            public void onNetworkDAOError(VolleyError volleyError) {
                Utility.hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));

            }
        });
        Utility.showProgressDialog(this, getString(R.string.sending_request), false);
        // The selected child's id is stored as a string and parsed here. Integer.parseInt throws
        // NumberFormatException if it is not numeric.
        restNetworkDAO.getJsonObject(Urls.generateAddKeyword(Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId()), keyword));

    }

    /**
     * Deletes by server id, then drops the entry locally only once the server confirms. On a
     * network error the list stays as it was.
     */
    private void sendDeleteKeywordRequest(final KeywordAlertModel keywordAlertModel) {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
                Utility.hideProgressDialog();
                // List.remove(Object) removes the first element equal to the model handed to the
                // dialog, normally the same instance the adapter showed.
                mKeywordAlertList.remove(keywordAlertModel);
                keyWordAlertAdapter.notifyDataSetChanged();
                showAlertDialogMessage(getString(R.string.keyword_delete_success));
            }

            @Override
            public void onNetworkDAOError(VolleyError volleyError) {
                Utility.hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });
        Utility.showProgressDialog(this, getString(R.string.sending_request), false);
        restNetworkDAO.getJsonObject(Urls.generateDeleteKeyword(keywordAlertModel.getKeywordId()));
    }

    /**
     * Replaces the whole list with the server's forbidden_words array, reading each item's word
     * and id.
     */
    public void fetchKeywordsRequest() {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) throws JSONException {
                Utility.hideProgressDialog();
                // The list is cleared before parsing, so calling this again rebuilds it instead of
                // adding duplicates.
                mKeywordAlertList.clear();
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray forbidenWords = data.getJSONArray("forbidden_words");

                for (int i = 0; i < forbidenWords.length(); i++) {
                    JSONObject keywordJson = forbidenWords.getJSONObject(i);
                    KeywordAlertModel keywordAlertModel = new KeywordAlertModel();
                    keywordAlertModel.setKeyword(keywordJson.getString("word"));
                    keywordAlertModel.setKeywordId(keywordJson.getInt("id"));
                    mKeywordAlertList.add(keywordAlertModel);
                }

                keyWordAlertAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNetworkDAOError(VolleyError volleyError) {
                Utility.hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });
        Utility.showProgressDialog(this, getString(R.string.fetching_keywords), false);
        restNetworkDAO.getJsonObject(Urls.generateFetchKeywords(Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId())));

    }

    @Override
    public void onKeywordClick(KeywordAlertModel keywordAlertModel) {
        openDeleteKeywordWindow(keywordAlertModel);
    }

    /**
     * Back does not return to an earlier screen. It always starts MainActivityParent and finishes
     * this one.
     */
    @Override
    public void onBackPressed() {
        Intent mainActParentActivity = new Intent(this, MainActivityParent.class);
        startActivity(mainActParentActivity);
        finish();
    }
}
