/*
 * Lists the account's stored children and lets this phone pick, add or delete one. Each onResume
 * rebuilds the adapter from MemoryController's stored list and attaches an observer, so the empty
 * notice tracks the list's size. Adding checks the child limit and a non-empty trimmed name, then
 * creates the child on the server. The answer is appended to the list, stored, and redrawn. Server
 * refusals are shown through the error code in the response body.
 */
package com.syvolor.activities.child_activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.adapters.ChildListAdapter;
import com.syvolor.constants.JsonConstants;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.GlobalConstants;
import com.syvolor.helpers.Utility;
import com.syvolor.models.ChildModel;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this phone as a child's device; opened from the role choice. Lists the account's
 * children as the login stored them: tapping one goes on to AdvancedPermissionsActivity (see
 * ChildListAdapter), and a child can be added or deleted here.
 */
public class RegistrationActivityChild extends BaseActivity {

    RecyclerView childListView;
    TextView noChildrenView;
    List<ChildModel> childList;
    ChildListAdapter childListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_registration_child);
        childListView = findViewById(R.id.child_list);
        childListView.setLayoutManager(new LinearLayoutManager(this));
        noChildrenView = findViewById(R.id.no_children_text);
        findViewById(R.id.add_child_button).setOnClickListener(view -> showAddChildDialog());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is rebuilt from storage on every resume, so children changed elsewhere while
        // this screen was hidden show up.
        childList = ApplicationController.getInstance().getMemoryController().getChildList();
        childListAdapter = new ChildListAdapter(childList, this, this);
        // The adapter removes a deleted child itself; the empty notice follows the list.
        childListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showNoChildren();
            }
        });
        childListView.setAdapter(childListAdapter);
        showNoChildren();
    }

    private void showNoChildren() {
        noChildrenView.setVisibility(childList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showAddChildDialog() {
        // The check uses >=, so at the limit no dialog opens and the error_code_max_child message
        // shows instead.
        if (childList.size() >= GlobalConstants.CHILDS_COUNT_MAXIMUM) {
            showAlertDialogMessage(getString(R.string.error_code_max_child));
            return;
        }
        // The dialog inflates its body without a parent, and the name field is read only when the
        // positive button is pressed.
        View body = getLayoutInflater().inflate(R.layout.dialog_add_child, null);
        EditText nameEditText = body.findViewById(R.id.child_name_edit);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_child)
                .setView(body)
                .setPositiveButton(R.string.confirm, (dialog, which) -> createChild(nameEditText.getText().toString().trim()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Creates the child on the server and adds it to the stored list.
     */
    private void createChild(String name) {
        // The name was trimmed in the dialog, so a blank or space-only entry stops here before any
        // request is sent.
        if (name.isEmpty()) {
            showAlertDialogMessage(getString(R.string.enter_child_name));
            return;
        }
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) throws JSONException {
                Utility.hideProgressDialog();
                // The new child's id and parent id come from the server's answer under
                // data.CREATE_CHILD, not from local input.
                JSONObject childJson = response.getJSONObject(JsonConstants.DATA).getJSONObject(JsonConstants.CREATE_CHILD);
                ChildModel childModel = new ChildModel();
                childModel.setName(childJson.getString(JsonConstants.NAME));
                childModel.setChildId(childJson.getString(JsonConstants.ID));
                childModel.setParentId(childJson.getString(JsonConstants.PARENT_ID));
                // The new child goes to the end of childList and the whole list is stored again,
                // so the next onResume reads it back from storage.
                childList.add(childModel);
                ApplicationController.getInstance().getMemoryController().saveChildsList(childList);
                childListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                Utility.hideProgressDialog();
                showServerError(error);
            }
        });
        Utility.showProgressDialog(this, getString(R.string.sending_request), false);
        restNetworkDAO.getJsonObject(Urls.generateUrlCreateChild(name), new HashMap<>());
    }

    /**
     * A refusal that carries the server's error code (GlobalConstants.ERROR_ID) shows that code's
     * message; any other failure the network error.
     */
    private void showServerError(VolleyError error) {
        try {
            // A missing networkResponse means no server body. A body without ERROR_ID, or one that
            // is not JSON, throws JSONException. That exception is passed to the logger, and both
            // cases fall back to network_error.
            if (error.networkResponse != null) {
                JSONObject body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                Utility.handleErrors(this, body.getString(GlobalConstants.ERROR_ID));
                return;
            }
        } catch (JSONException e) {
            getLogger().withCause(e);
        }
        showAlertDialogMessage(getString(R.string.network_error));
    }
}
