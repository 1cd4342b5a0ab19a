/*
 * Fetches the selected child's contacts, messages and calls in one request and shows them in three
 * tabs. onCreate binds the tab strip to the pager and starts the request. The pager gets its
 * adapter only when the response arrives, so the tabs stay empty while the progress bar shows. The
 * response merges every device's lists into three lists before any fragment is built. On an error,
 * the progress bar is hidden and a network-error dialog is shown, with no tabs and no retry.
 */
package com.syvolor.activities.parent_activites;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.adapters.ViewPagerAdapter;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.fragments.Calls;
import com.syvolor.fragments.Contacts;
import com.syvolor.fragments.SmsFragment;
import com.syvolor.helpers.GlobalUrls;
import com.syvolor.models.CallLogs;
import com.syvolor.models.ContactDetails;
import com.syvolor.models.Sms;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected child's contacts, text messages and calls, as the child's devices reported them,
 * in three tabs. Opened from MainActivityParent with no extras.
 */
public class ContactsSmsCallsActivity extends BaseActivity {

    ViewPager viewPager;
    TabLayout tabLayout;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_contacts_sms_calls);

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        progressBar = findViewById(R.id.progress);
        // Binding happens before any adapter exists; the tab strip picks up the pager's adapter
        // when the response sets it later.
        tabLayout.setupWithViewPager(viewPager);
        findViewById(R.id.back_button).setOnClickListener(view -> finish());

        // The request runs on every onCreate, so a recreated activity fetches again rather than
        // reusing earlier results.
        fetchContactsSmsCalls();
    }

    // {"data":{"devices":[{"id":1,"name":"","contacts":[{"name":"","phone":""}],
    //   "sms":[{"number":"","message":"","time":"yyyy-MM-dd HH:mm:ss","is_outgoing":0}],
    //   "calls":[{"type":"1","name":"" or null,"number":"","duration":"","time":"yyyy-MM-dd HH:mm:ss"}]}]}}
    public void fetchContactsSmsCalls() {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) throws JSONException {
                // The bar is hidden before parsing, so it is already gone even when a malformed
                // response stops the parse partway.
                progressBar.setVisibility(View.GONE);
                // These three lists gather entries across all devices in device order, so two
                // devices with 3 and 2 contacts give 5 contacts, with duplicates kept.
                ArrayList<ContactDetails> contacts = new ArrayList<>();
                ArrayList<Sms> messages = new ArrayList<>();
                ArrayList<CallLogs> calls = new ArrayList<>();
                // getJSONObject and getJSONArray throw when a key is missing, so one device
                // lacking contacts, sms or calls aborts the whole parse and no tabs are built.
                JSONArray devices = jsonObject.getJSONObject("data").getJSONArray("devices");
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    JSONArray contactsJson = device.getJSONArray("contacts");
                    for (int j = 0; j < contactsJson.length(); j++) {
                        ContactDetails contactDetails = new ContactDetails();
                        contactDetails.setName(contactsJson.getJSONObject(j).getString("name"));
                        contactDetails.setPhoneNumber(contactsJson.getJSONObject(j).getString("phone"));
                        contacts.add(contactDetails);
                    }
                    JSONArray smsJson = device.getJSONArray("sms");
                    for (int j = 0; j < smsJson.length(); j++) {
                        Sms sms = new Sms();
                        sms.setNumber(smsJson.getJSONObject(j).getString("number"));
                        sms.setMsg(smsJson.getJSONObject(j).getString("message"));
                        sms.setTime(smsJson.getJSONObject(j).getString("time"));
                        // getInt also accepts a numeric string; the sample response carries 0 or 1
                        // here.
                        sms.setIsOutgoing(smsJson.getJSONObject(j).getInt("is_outgoing"));
                        messages.add(sms);
                    }
                    JSONArray callsJson = device.getJSONArray("calls");
                    for (int j = 0; j < callsJson.length(); j++) {
                        CallLogs callLogs = new CallLogs();
                        callLogs.setCallType(callsJson.getJSONObject(j).getString("type"));
                        callLogs.setCallTypeName(callsJson.getJSONObject(j).getString("name"));
                        callLogs.setCallerPhoneNumber(callsJson.getJSONObject(j).getString("number"));
                        callLogs.setCallDuration(callsJson.getJSONObject(j).getString("duration"));
                        callLogs.setCallDate(callsJson.getJSONObject(j).getString("time"));
                        // Only calls are stamped with their device's name; contacts and messages
                        // carry no device, so only the Calls tab can tell two devices apart.
                        callLogs.setDeviceName(device.getString("name"));
                        calls.add(callLogs);
                    }
                }
                // A new adapter and new fragments are made on each response; the lists are handed
                // to the fragments through their newInstance factories.
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
                // The order of addFrag calls fixes the tab order: contacts first, messages second,
                // calls third.
                viewPagerAdapter.addFrag(Contacts.newInstance(contacts), getString(R.string.contacts_tab));
                viewPagerAdapter.addFrag(SmsFragment.newInstance(messages), getString(R.string.sms_tab));
                viewPagerAdapter.addFrag(Calls.newInstance(calls), getString(R.string.calls_tab));
                viewPager.setAdapter(viewPagerAdapter);
            }

            @Override
            public void onNetworkDAOError(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });
        HashMap<String, String> params = new HashMap<>();
        // The child id is read when the request is made, so the tabs show the child that was
        // selected when this screen opened.
        params.put("child_id", ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId());
        restNetworkDAO.getJsonObject(GlobalUrls.GET_CONTACTS_URL, params);
    }
}
