/*
 * Loads the selected child's activity log one page at a time and appends each page to a
 * RecyclerView. Pulling up from the bottom of the swipe layout asks for the next page. Each JSON
 * entry becomes an ActivityLogModel with time, status and device. Its type code picks which detail
 * model is filled in, such as app, request, contact, SMS, call, web page, keyword or geofence. The
 * isLoading flag, the PAGE counter and the shared list tie the requests together, and the adapter
 * reads that list directly.
 */
package com.syvolor.activities.parent_activites;

import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.adapters.ActivityLogsAdapter;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.models.ActivityLogModel;
import com.syvolor.models.ApplicationModel;
import com.syvolor.models.CallLogs;
import com.syvolor.models.ChildRequests;
import com.syvolor.models.ContactDetails;
import com.syvolor.models.DeviceModel;
import com.syvolor.models.GeofenceModel;
import com.syvolor.models.KeywordAlertModel;
import com.syvolor.models.Sms;
import com.syvolor.models.WebPage;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogsHistoryActivity extends BaseActivity {

    FrameLayout backButton;
    RecyclerView recyclerViewLogs;
    ActivityLogsAdapter activityLogsAdapter;
    /**
     * The next page to request, starting at 1. It only goes up after a successful response, so a
     * failed request is retried with the same page.
     */
    public int PAGE = 1;
    /**
     * The page size sent with each request. With 10, the second request asks for page 2 of 10
     * entries.
     */
    public int MAX_ITEMS = 10;
    List<ActivityLogModel> mActivityAllLogsList = new ArrayList<>();
    /**
     * Despite its name, true means no request is running and a new one may start. It is set false
     * when a request is sent and back to true in both callbacks.
     */
    private boolean isLoading = true;
    LinearLayoutManager linearLayoutManager;
    SwipyRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExtensionsKt.updateResources();

        setContentView(R.layout.activity_logs_history);

        backButton = findViewById(R.id.back_button);
        recyclerViewLogs = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewLogs.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = findViewById(R.id.swipe_recycler_view);
        activityLogsAdapter = new ActivityLogsAdapter(mActivityAllLogsList, this);
        recyclerViewLogs.setAdapter(activityLogsAdapter);

        // Only a pull from the bottom loads more, and the new entries are added after the existing
        // ones.
        swipeRefreshLayout.setOnRefreshListener(direction -> {
            if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                fetchActivityLogs();
            }
        });

        fetchActivityLogs();

        backButton.setOnClickListener(view -> {
            finish();
        });

    }



    public void fetchActivityLogs() {
        // Stops a second request while one is running, so a bottom pull during a load does not
        // fetch the same page twice.
        if (isLoading) {
            isLoading = false;
            RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
                @Override
                public void onNetworkDAOSuccess(JSONObject jsonObject) {
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = true;
                    try {
                        // The page moves on before parsing, so a page whose parsing fails is still
                        // skipped next time.
                        PAGE++;
                        // The data.activity_log array holds the entries for this page. An empty
                        // array adds nothing, yet the page still moves on.
                        JSONArray activityArray = jsonObject.getJSONObject("data").getJSONArray("activity_log");
                        for (int i = 0; i < activityArray.length(); i++) {
                            JSONObject logObject = activityArray.getJSONObject(i);
                            ActivityLogModel activityLogModel = new ActivityLogModel();
                            int logType = logObject.getInt("type");
                            activityLogModel.setTime(logObject.getString("time"));
                            activityLogModel.setLogType(logType);
                            activityLogModel.setStatus(logObject.getInt("status"));

                            DeviceModel deviceModel = new DeviceModel();
                            deviceModel.setDeviceId(logObject.getInt("device_id"));
                            deviceModel.setName(logObject.getString("device_name"));
                            activityLogModel.setDeviceModel(deviceModel);
                            // Handles type codes 0 to 7. Any other type is still added,
                            // carrying only time, status and device.
                            if (logType == 0) {
                                ApplicationModel applicationModel = new ApplicationModel();
                                applicationModel.setApp_name(logObject.getString("name"), null);
                                applicationModel.setApp_package(logObject.getString("unique_id"));
                                applicationModel.setApp_id(logObject.getInt("app_id"));
                                activityLogModel.setApplicationModel(applicationModel);

                            } else if (logType == 1) {
                                ChildRequests childRequests = new ChildRequests();

                                // A JSON null read through getString comes back as the text
                                // "null", so a missing request type is stored as 0.
                                if(!logObject.getString("request_type").equals("null"))
                                    childRequests.setRequestType(logObject.getInt("request_type"));
                                else
                                    childRequests.setRequestType(0);

                                // A request with a URL is stored as a web-page request keyed by
                                // url and page_id; otherwise it is stored as an app request using
                                // unique_id, app_name and app_id.
                                if (!logObject.getString("url").equals("null")) {
                                    childRequests.setUniqueId(logObject.getString("url"));
                                    childRequests.setActionName(logObject.getString("url"));
                                    childRequests.setAcionId(logObject.getString("page_id"));
                                } else {
                                    childRequests.setUniqueId(logObject.getString("unique_id"));
                                    childRequests.setActionName(logObject.getString("app_name"));
                                    childRequests.setAcionId(logObject.getString("app_id"));

                                }
                                activityLogModel.setChildRequests(childRequests);

                            } else if (logType == 2) {
                                ContactDetails contactDetails = new ContactDetails();
                                contactDetails.setName(logObject.getString("name"));
                                contactDetails.setPhoneNumbers();
                                contactDetails.setEmailAddreses();
                                activityLogModel.setContactDetails(contactDetails);

                            } else if (logType == 3) {
                                Sms sms = new Sms();
                                sms.setNumber(logObject.getString("number"));
                                sms.setIsOutgoing(logObject.getInt("is_outgoing"));
                                sms.setTime(logObject.getString("time"));
                                activityLogModel.setSmsModel(sms);

                            } else if (logType == 4) {
                                CallLogs callLogs = new CallLogs();
                                callLogs.setCallType(logObject.getString("call_type"));
                                callLogs.setCallerPhoneNumber(logObject.getString("number"));
                                callLogs.setCallDate(logObject.getString("time"));
                                activityLogModel.setCallLogsDetail(callLogs);

                            } else if (logType == 5) {
                                WebPage webPage = new WebPage();
                                webPage.setUrl(logObject.getString("url"));
                                // The page id is set only when it is not JSON null; otherwise
                                // WebPage keeps its default.
                                if(!logObject.getString("page_id").equals("null"))
                                webPage.setId(logObject.getInt("page_id"));
                                webPage.setDateOfVisit(logObject.getString("date_of_visit"));
                                // For web-page entries the entry's time is replaced with
                                // date_of_visit, overwriting the time set above.
                                activityLogModel.setTime(logObject.getString("date_of_visit"));
                                activityLogModel.setWebPage(webPage);

                            } else if (logType == 6) {
                                KeywordAlertModel keywordAlertModel = new KeywordAlertModel();
                                keywordAlertModel.setKeyword(logObject.getString("word"));
                                keywordAlertModel.setAppName(logObject.getString("app_name"));
                                activityLogModel.setKeywordAlertModel(keywordAlertModel);

                            } else if (logType == 7) {
                                GeofenceModel geofenceModel = new GeofenceModel();
                                geofenceModel.setGeofenceName(logObject.getString("geofence_name"));
                                geofenceModel.setGeofenceId(logObject.getInt("geofence_id"));
                                geofenceModel.setStatus(logObject.getInt("status"));
                                activityLogModel.setGeofenceModel(geofenceModel);

                            }

                            // Each entry is added in the order the server sends it, after earlier
                            // pages, whether or not its type was recognised.
                            mActivityAllLogsList.add(activityLogModel);
                        }
                        activityLogsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // The entries added before the failing one are shown too.
                        activityLogsAdapter.notifyDataSetChanged();
                        getLogger().log("when Exception occurred show message: " + getString(R.string.logs_fetch_error)).withCause(e);
                        showAlertDialogMessage(getString(R.string.logs_fetch_error));
                    }
                }

                @Override
                public void onNetworkDAOError(VolleyError volleyError) {
                    // Resetting the flag lets a later pull retry. The dialog cannot be cancelled,
                    // and its OK button closes the whole screen.
                    isLoading = true;
                    swipeRefreshLayout.setRefreshing(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LogsHistoryActivity.this);
                    builder.setTitle(LogsHistoryActivity.this.getString(R.string.info));
                    builder.setMessage(LogsHistoryActivity.this.getString(R.string.network_error));
                    builder.setCancelable(false);

                    builder.setPositiveButton(LogsHistoryActivity.this.getString(R.string.ok), (dialogInterface, i) -> finish());
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    Button btn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btn.setAllCaps(false);
                    Button btn2 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn2.setAllCaps(false);
                    Button btn3 = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    btn3.setAllCaps(false);
                }
            });
            // The request carries the selected child's id, parsed from its string, with the
            // current PAGE and MAX_ITEMS.
            restNetworkDAO.getJsonObject(Urls.generateUrlActivityLogs(Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId()), PAGE, MAX_ITEMS));
        }

    }



}
