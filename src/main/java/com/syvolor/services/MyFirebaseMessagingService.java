/*
 * Handles incoming push messages whose data payload carries a child request, keyword alerts or a
 * parent reply, turning each into a system notification and, for child requests, also an app
 * broadcast. onMessageReceived reads the string map, builds one launch Intent that all three
 * branches share, fills it with extras and hands it to sendNotification together with a channel ID
 * string. sendNotification posts only when a parent or child model is loaded in the memory
 * controller reached through ApplicationController, and the channel ID also serves as the
 * notification ID and PendingIntent request code. Any exception while parsing the payload is
 * caught and logged, so a malformed message posts nothing from the failing step onward.
 */
package com.syvolor.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.syvolor.R;
import com.syvolor.activities.child_activities.MainActivityChild;
import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.models.KeywordAlertModel;
import com.syvolor.models.ParentModel;
import com.syvolor.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final Logger logger = Logger.withTag(getClass().getSimpleName());

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        logger.log("message received: " + remoteMessage.toString());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            try {
                final Map<String, String> data = remoteMessage.getData();
                Intent broadCastIntent;
                // One Intent is shared by every branch below, so extras put on it by an earlier
                // branch are still present when a later branch in the same message posts its own
                // notification.
                Intent intent = new Intent(this, WelcomeActivity.class);

                if (data.containsKey("child_name")) {
                    // request_type must be present and numeric: a missing key throws from
                    // requireNonNull and a non-number throws NumberFormatException, and both are
                    // caught below. Value 0 selects the app-request text and extras, and any other
                    // value selects the web-request ones.
                    int messageType = Integer.parseInt(Objects.requireNonNull(data.get("request_type")));
                    String title;
                    String messageBody = "";
                    if (messageType == 0) {
                        title = data.get("child_name") + " " + getString(R.string.child_requesting);
                        messageBody = getString(R.string.child_requesting_content) + " " + data.get("request_content") + " " + getString(R.string.application_2);
                        intent.putExtra("OPEN_INTENT", "OPEN_APP_INTENT");
                        intent.putExtra("CHILD_NAME_NOTIFICATION", data.get("child_name"));
                        intent.putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", data.get("device_id"));
                        // App requests use channel "100" and web requests use "101", so a new
                        // request of one kind replaces only the earlier notification of that same
                        // kind.
                        sendNotification(title, messageBody, intent, "100");
                    } else {
                        title = data.get("child_name") + " " + getString(R.string.child_requesting);
                        messageBody = getString(R.string.child_requesting_content_web) + " " + data.get("request_content") + " " + getString(R.string.web_site);
                        intent.putExtra("OPEN_INTENT", "OPEN_WEB_INTENT");
                        intent.putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", data.get("device_id"));
                        intent.putExtra("CHILD_NAME_NOTIFICATION", data.get("child_name"));
                        sendNotification(title, messageBody, intent, "101");
                    }

                    // Sent after the notification for both request types, as an action-only
                    // Intent, so any receiver registered for this action gets the child's name and
                    // device ID.
                    broadCastIntent = new Intent();
                    broadCastIntent.setAction("BROADCAST_ACTION_CHILD_REQUEST");
                    broadCastIntent.putExtra("CHILD_NAME_NOTIFICATION", data.get("child_name"));
                    broadCastIntent.putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", data.get("device_id"));
                    sendBroadcast(broadCastIntent);
                }

                if (data.containsKey("forbidden_words")) {
                    // The value is a JSON array string; each element needs keyword_id and
                    // app_name, while keyword, child_id and device_id may be null.
                    JSONArray jsonArray = new JSONArray(data.get("forbidden_words"));
                    List<KeywordAlertModel> keywordFullList = new ArrayList<>();
                    intent.putExtra("OPEN_INTENT", "OPEN_KEYWORD_INTENT");
                    if (ApplicationController.getInstance().getMemoryController().getParentModel() != null) {
                        ParentModel parentModel = ApplicationController.getInstance().getMemoryController().getParentModel();
                        if (parentModel.getChildModelList() != null && parentModel.getChildModelList().size() > 0) {
                            List<ChildModel> childModelList = parentModel.getChildModelList();
                            for (int k = 0; k < childModelList.size(); k++) {
                                ChildModel childModel = childModelList.get(k);
                                if (childModel.getKeywordAlertModelList() != null && childModel.getKeywordAlertModelList().size() > 0) {
                                    keywordFullList.addAll(childModel.getKeywordAlertModelList());
                                }
                            }
                        }
                    }

                    if (keywordFullList.size() == 0 && ApplicationController.getInstance().getMemoryController().getSelectedChild() != null) {
                        ChildModel childModel = ApplicationController.getInstance().getMemoryController().getSelectedChild();
                        if (childModel.getKeywordAlertModelList() != null && childModel.getKeywordAlertModelList().size() > 0) {
                            keywordFullList.addAll(childModel.getKeywordAlertModelList());
                        }
                    }

                    String title = getString(R.string.keyword_alert_2);
                    StringBuilder keywordText = new StringBuilder();
                    // True for zero or one element, which picks the singular prefix resource for
                    // the message body.
                    boolean sigleKewordAlert = jsonArray.length() > 1 ? false : true;
                    String messageBody;
                    List<KeywordAlertModel> keywordAlertList = new ArrayList<>();
                    // Each element becomes a KeywordAlertModel plus a fragment of keywordText. The
                    // launch extras are overwritten on each pass, so the Intent ends up with the
                    // last element's child ID and the device ID of the last element that had one.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        KeywordAlertModel keywordAlertModel = new KeywordAlertModel();
                        keywordAlertModel.setKeywordId(object.getInt("keyword_id"));
                        if (!object.isNull("keyword")) {
                            keywordAlertModel.setKeyword(object.getString("keyword"));
                        }
                        // -1 is used when the field is null, and the extra is still set with it.
                        int childId = -1;
                        if (!object.isNull("child_id")) {
                            childId = object.getInt("child_id");
                        }
                        intent.putExtra("CHILD_ID_THET_CONTAINS_KEYWORD", childId);
                        int deviceId = -1;
                        if (!object.isNull("device_id")) {
                            deviceId = object.getInt("device_id");
                            intent.putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", deviceId);
                        }
                        keywordAlertModel.setAppName(object.getString("app_name"));
                        String childName = "";
                        String deviceName = "";
                        // Display names come from scanning every child of the loaded parent:
                        // childName from the child whose ID string equals childId, and deviceName
                        // from any device of any child whose numeric ID equals deviceId; with
                        // several matches the last one scanned wins. A null parent model throws
                        // here, and handling then ends in the catch below.
                        if (ApplicationController.getInstance().getMemoryController().getParentModel().getChildModelList() != null) {
                            List<ChildModel> childModelList = ApplicationController.getInstance().getMemoryController().getParentModel().getChildModelList();
                            for (int k = 0; k < childModelList.size(); k++) {
                                ChildModel childModel = childModelList.get(k);
                                if (childModel.getChildId().equals(String.valueOf(childId))) {
                                    childName = childModel.getName();
                                    intent.putExtra("CHILD_NAME_NOTIFICATION", childName);
                                }
                                if (childModel.getDeviceModelList() != null && childModel.getDeviceModelList().size() > 0) {
                                    List<DeviceModel> deviceModelList = childModel.getDeviceModelList();
                                    for (int j = 0; j < deviceModelList.size(); j++) {
                                        DeviceModel deviceModel = deviceModelList.get(j);
                                        if (deviceModel.getDeviceId() == deviceId) {
                                            deviceName = deviceModel.getName();
                                        }
                                    }
                                }
                            }
                        }

                        // Empty names are left out. Example, with L as the application label:
                        // keyword "x" in app A for child Ana, then keyword "y" in app B with no
                        // names found, give "x(Dete: Ana, L: A), y(L: B)".
                        if (i > 0) {
                            keywordText.append(", ").append(keywordAlertModel.getKeyword()).append("(");
                            if (!childName.equals("")) {
                                keywordText.append("Dete: ").append(childName).append(",");
                            }
                            if (!deviceName.equals("")) {
                                keywordText.append(getString(R.string.device)).append(": ").append(deviceName).append(",");
                            }
                            keywordText.append(getString(R.string.application_22)).append(": ").append(keywordAlertModel.getAppName()).append(")");
                        } else {
                            keywordText = new StringBuilder(keywordAlertModel.getKeyword() + "(");
                            if (!childName.equals("")) {
                                keywordText.append("Dete: ").append(childName).append(", ");
                            }
                            if (!deviceName.equals("")) {
                                keywordText.append(getString(R.string.device)).append(": ").append(deviceName).append(", ");
                            }
                            keywordText.append(getString(R.string.application_22)).append(": ").append(keywordAlertModel.getAppName()).append(")");
                        }
                        keywordAlertList.add(keywordAlertModel);
                    }

                    // The joined fragments are quoted after the singular or plural prefix
                    // resource.
                    messageBody = (sigleKewordAlert) ? getString(R.string.keyword_alert_prefix) + ": \"" + keywordText + "\"" : getString(R.string.keyword_alert_prefix_2) + ": \"" + keywordText + "\"";
                    sendNotification(title, messageBody, intent, "102");
                }

                if (data.containsKey("target_id")) {
                    // target_id is only checked for presence. The body is request_content followed
                    // by the reply resource, and sendNotification swaps in an Intent for
                    // MainActivityChild because the channel is "103".
                    sendNotification(getString(R.string.parent_response), data.get("request_content") + " " + getString(R.string.parent_replies_single), intent, "103");
                }

            } catch (Exception e) {
                // Only the cause is logged, and no notification is posted for the step that failed
                // or for any later step.
                logger.withCause(e);
            }
        }

        remoteMessage.getNotification();
    }

    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer();
    }

    /**
     * channelID must be a numeric string, because it is parsed as both the PendingIntent request
     * code and the notification ID; notifying with an ID that is already shown replaces that
     * notification.
     */
    private void sendNotification(String title, String messageBody, Intent intent, String channelID) {
        boolean parentDataInit = ApplicationController.getInstance().getMemoryController().getParentModel() != null;
        boolean childDataInit = ApplicationController.getInstance().getMemoryController().getChildModel() != null;
        // Without a loaded parent or child model nothing is posted, but the attempt is still
        // logged below.
        if (parentDataInit || childDataInit) {
            if (channelID.equals("103")) {
                // Building a new Intent here drops every extra the caller set.
                intent = new Intent(this, MainActivityChild.class);
            }
            // NEW_TASK is needed to start an activity from a service context, and with CLEAR_TASK
            // any existing task is cleared so the target activity becomes its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The per-channel request code together with FLAG_UPDATE_CURRENT makes a newer
            // notification on the same channel update the extras of the earlier PendingIntent
            // rather than create another one. FLAG_IMMUTABLE is required for PendingIntents on
            // Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(channelID), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelID)
                            .setSmallIcon(R.drawable.launcer_welcome)
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // All channels share the display name "Notifications". Creating a channel whose ID
                // already exists leaves its user settings in place and only updates its name.
                NotificationChannel channel = new NotificationChannel(channelID,
                        "Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(Integer.parseInt(channelID), notificationBuilder.build());
        }
        this.logger.log("notificationon send: " + " title: " + title + ", messageBody: " + messageBody);
    }

    private void sendRegistrationToServer() {
    }
}
