/*
 * Turns a list of ActivityLogModel entries into RecyclerView rows, with one layout per log type.
 * getItemViewType returns each entry's log type, and onCreateViewHolder uses it to pick that
 * type's layout. onBindViewHolder then fills the same four text views with a title, a description,
 * a time and a date header, built from that type's nested model. Consecutive entries that share a
 * formatted date show the header only on the first of them, so the list's order decides the
 * grouping. The selected child's name, read from ApplicationController on every bind, starts most
 * titles.
 */
package com.syvolor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.models.ActivityLogModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ActivityLogsAdapter extends RecyclerView.Adapter<ActivityLogsAdapter.MyCHView> {
    /**
     * Backing list, read by position in every bind, in the count and in the type lookup. The
     * adapter keeps the caller's list itself, so changes made to it show only after a RecyclerView
     * notify call.
     */
    private List<ActivityLogModel> mActivityLogsList;
    /**
     * Used to load strings and passed to getFormatedDate to build the date header.
     */
    private Context mContext;

    public ActivityLogsAdapter(List<ActivityLogModel> mActivityLogsList, Context mContext) {
        this.mActivityLogsList = mActivityLogsList;
        this.mContext = mContext;
    }

    @Override
    public ActivityLogsAdapter.MyCHView onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // View types: 0 app, 1 request, 2 contact, 3 sms, 4 call, 5 web page, 6 keyword, 7 geofence
        switch (viewType) {
            // viewType is the log type returned by getItemViewType, so log type 0 gets the app
            // layout, 1 the request layout and so on. The same type is passed to the holder.
            case 0:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_log_apps, parent, false);
                return new ActivityLogsAdapter.MyCHView(itemView, viewType);
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_log_requests, parent, false);
                return new ActivityLogsAdapter.MyCHView(itemView, viewType);
            case 2:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_log_contact, parent, false);
                return new ActivityLogsAdapter.MyCHView(itemView, viewType);
            case 3:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_log_sms, parent, false);
                return new ActivityLogsAdapter.MyCHView(itemView, viewType);
            case 4:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_log_call, parent, false);
                return new ActivityLogsAdapter.MyCHView(itemView, viewType);
            case 5:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_log_page, parent, false);
                return new ActivityLogsAdapter.MyCHView(itemView, viewType);
            case 6:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_log_keyword, parent, false);
                return new ActivityLogsAdapter.MyCHView(itemView, viewType);
            case 7:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_log_geofence, parent, false);
                return new ActivityLogsAdapter.MyCHView(itemView, viewType);
            // Any log type outside 0 to 7 falls back to the generic layout. onBindViewHolder has
            // no branch for such types, so only the date header is filled for them.
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_activity_log, parent, false);
                return new ActivityLogsAdapter.MyCHView(itemView, viewType);
        }

    }


    @Override
    public void onBindViewHolder(ActivityLogsAdapter.MyCHView holder, int position) {
        ActivityLogModel activityLog = mActivityLogsList.get(position);
        boolean showDate = true;
        // The first row always shows its header. A later row hides it when its formatted date
        // equals the previous row's, so three entries from the same day show one header, above the
        // first. This groups correctly only when the list is ordered by date.
        if (position > 0) {
            String date = activityLog.getFormatedDate(mContext);
            String prevLogDate = mActivityLogsList.get(position - 1).getFormatedDate(mContext);
            if (date.equals(prevLogDate)) {
                showDate = false;
            }
        }
        // Stays empty when the selected child has no name, so titles then begin with a space
        // followed by the suffix text.
        String childName = "";
        if (ApplicationController.getInstance().getMemoryController().getSelectedChild().getName() != null) {
            childName = ApplicationController.getInstance().getMemoryController().getSelectedChild().getName();
        }
        // Time of the log's own timestamp, converted to local time. Types 3, 4, 5 and 7 replace it
        // with a time from their own model or with a different conversion.
        String time = formatDate(activityLog.getTime());
        // Visibility is set in both branches because holders are recycled: a holder that hid its
        // header for one row must show it again for the next. The text is set either way, so a
        // hidden header never holds another row's date.
        if (showDate) {
            holder.date.setText(activityLog.getFormatedDate(mContext));
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setText(activityLog.getFormatedDate(mContext));
            holder.date.setVisibility(View.GONE);
        }
        // App log: status 0 builds the installed title and any other status the uninstalled one.
        // The description uses the same prefix in both cases.
        if (activityLog.getLogType() == 0) {
            String title = "";
            String appName = "";
            if (activityLog.getStatus() == 0) {
                title = childName + " " + mContext.getString(R.string.activity_logs_app_instaled_sufix_1) + " " + activityLog.getDeviceModel().getName();
                appName = mContext.getString(R.string.activity_logs_app_instaled_prefix_1) + " " + activityLog.getApplicationModel().getApp_name();
            } else {
                title = childName + " " + mContext.getString(R.string.activity_logs_app_uninstalled_sufix_1) + " " + activityLog.getDeviceModel().getName();
                appName = mContext.getString(R.string.activity_logs_app_instaled_prefix_1) + " " + activityLog.getApplicationModel().getApp_name();
            }
            holder.logTitle.setText(title);

            holder.logDescription.setText(appName);

            holder.time.setText(time);


        } else if (activityLog.getLogType() == 1) {
            String title = "";
            String appName = "";
            // Request type 0 names an app action and any other request type a web page. Within
            // each, status 0 gives a title that starts with the child's name, and any other status
            // gives an approved title without it.
            if (activityLog.getChildRequests().getRequestType() == 0) {
                if (activityLog.getStatus() == 0) {
                    title = childName + " " + mContext.getString(R.string.request_sufix_1) + " " + activityLog.getDeviceModel().getName();
                } else {
                    title = mContext.getString(R.string.request_approved) + " " + activityLog.getDeviceModel().getName();
                }

                appName = mContext.getString(R.string.activity_logs_app_instaled_prefix_1) + " " + activityLog.getChildRequests().getActionName();
            } else {
                if (activityLog.getStatus() == 0) {
                    title = childName + " " + mContext.getString(R.string.request_sufix_web) + " " + activityLog.getDeviceModel().getName();
                } else {
                    title = mContext.getString(R.string.request_approved_web) + " " + activityLog.getDeviceModel().getName();
                }

                appName = mContext.getString(R.string.page_prefix) + " " + activityLog.getChildRequests().getActionName();
            }
            holder.logTitle.setText(title);

            holder.logDescription.setText(appName);

            holder.time.setText(time);
        } else if (activityLog.getLogType() == 2) {
            String title = "";
            String description = "";
            // Contact log: status 0 and any other status differ only in the title suffix. The
            // description is the contact's name either way.
            if (activityLog.getStatus() == 0) {
                title = childName + " " + mContext.getString(R.string.contact_sufix_1) + " " + activityLog.getDeviceModel().getName();
                description = mContext.getString(R.string.contact_name) + " " + activityLog.getContactDetails().getName();
            } else {
                title = childName + " " + mContext.getString(R.string.contact_sufix_2) + " " + activityLog.getDeviceModel().getName();
                description = mContext.getString(R.string.contact_name) + " " + activityLog.getContactDetails().getName();
            }
            holder.logTitle.setText(title);

            holder.logDescription.setText(description);

            holder.time.setText(time);
        } else if (activityLog.getLogType() == 3) {
            String title = "";
            String description = "";
            // isOutgoing 0 picks the first suffix and prefix, and any other value picks the second
            // pair. Both descriptions end with the SMS address.
            if (activityLog.getSmsModel().getIsOutgoing() == 0) {
                title = childName + " " + mContext.getString(R.string.sms_sufix_1) + " " + activityLog.getDeviceModel().getName();
                description = mContext.getString(R.string.sms_prefix) + " " + activityLog.getSmsModel().getAddress();
            } else {
                title = childName + " " + mContext.getString(R.string.sms_sufix_2) + " " + activityLog.getDeviceModel().getName();
                description = mContext.getString(R.string.sms_prefix_2) + " " + activityLog.getSmsModel().getAddress();
            }
            // SMS rows show the SMS model's own time rather than the log's time, with the same
            // Belgrade-to-local conversion.
            String smsTime = formatDate(activityLog.getSmsModel().getTime());
            holder.logTitle.setText(title);

            holder.logDescription.setText(description);

            holder.time.setText(smsTime);
        } else if (activityLog.getLogType() == 4) {
            String title = "";
            String description = "";
            // Call rows take their time from the call detail's date, converted the same way as the
            // log time.
            String callTime = formatDate(activityLog.getCallLogsDetail().getCallDate());
            // Call types: 1 incoming, 2 outgoing, 3 missed
            if ((Integer.parseInt(activityLog.getCallLogsDetail().getCallType())) == 1) {
                title = mContext.getString(R.string.incoming_call_prefix) + " " + activityLog.getDeviceModel().getName();
                description = mContext.getString(R.string.caller_prefix) + " " + activityLog.getCallLogsDetail().getCallerPhoneNumber();
            } else if (Integer.parseInt(activityLog.getCallLogsDetail().getCallType()) == 2) {
                title = mContext.getString(R.string.outgoing_call_prefix) + " " + activityLog.getDeviceModel().getName();
                description = mContext.getString(R.string.caller_prefix_2) + " " + activityLog.getCallLogsDetail().getCallerPhoneNumber();
            } else if (Integer.parseInt(activityLog.getCallLogsDetail().getCallType()) == 3) {
                title = mContext.getString(R.string.missed_call_prefix) + " " + activityLog.getDeviceModel().getName();
                description = mContext.getString(R.string.caller_prefix) + " " + activityLog.getCallLogsDetail().getCallerPhoneNumber();
            }

            // A call type other than 1, 2 or 3 matches no branch and leaves the title and
            // description as empty strings.
            holder.logTitle.setText(title);

            holder.logDescription.setText(description);

            holder.time.setText(callTime);

        } else if (activityLog.getLogType() == 5) {
            String title = "";
            String description = "";
            title = childName + " " + mContext.getString(R.string.web_page_sufix_1) + " " + activityLog.getDeviceModel().getName();
            description = mContext.getString(R.string.page_prefix) + " " + activityLog.getWebPage().getUrl();
            // Visit time goes through formatDate2, which parses and prints in the device's default
            // zone, so the stored hour is shown unchanged: 12:00 stays 12:00 on any device.
            String visitTime = formatDate2(activityLog.getWebPage().getDateOfVisit());
            holder.logTitle.setText(title);

            holder.logDescription.setText(description);

            holder.time.setText(visitTime);
        } else if (activityLog.getLogType() == 6) {
            String title = "";
            String description = "";
            // Keyword titles carry no child name, only the suffix and the device name.
            title = mContext.getString(R.string.keyword_page_sufix_1) + " " + activityLog.getDeviceModel().getName();
            description = mContext.getString(R.string.keyword_prefix) + " " + activityLog.getKeywordAlertModel().getKeyword();
            holder.logTitle.setText(title);

            holder.logDescription.setText(description);

            holder.time.setText(time);
        } else if (activityLog.getLogType() == 7) {
            String title = "";
            String description = "";
            // Geofence rows use the log time but pass it through formatDate2, unlike types 0, 1, 2
            // and 6, so no zone conversion applies.
            String geofenceTime = formatDate2(activityLog.getTime());
            // Geofence status 1 selects the first suffix and any other status the second. The
            // geofence name ends the title, and the device name moves into the description after a
            // colon.
            if (activityLog.getGeofenceModel().getStatus() == 1) {
                title = childName + " " + mContext.getString(R.string.geofence_activity_sufix) + " " + activityLog.getGeofenceModel().getGeofenceName();
            } else {
                title = childName + " " + mContext.getString(R.string.geofence_activity_sufix_2) + " " + activityLog.getGeofenceModel().getGeofenceName();
            }
            description = mContext.getString(R.string.device2) + ": " + activityLog.getDeviceModel().getName();
            holder.logTitle.setText(title);

            holder.logDescription.setText(description);

            holder.time.setText(geofenceTime);
        }


    }

    @Override
    public int getItemCount() {
        // Row count is the list size; an empty list shows no rows, and no binds run.
        return mActivityLogsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned log type becomes the viewType that onCreateViewHolder and MyCHView switch
        // on, which is how each row gets its type's layout.
        ActivityLogModel activityLog = mActivityLogsList.get(position);
        return activityLog.getLogType();
    }

    /**
     * Holds the four text views and the card of a row. Every item type, the generic layout's
     * included, has these views.
     */
    static class MyCHView extends RecyclerView.ViewHolder {
        CardView card_item;
        TextView date, logTitle, logDescription, time;


        /**
         * Every branch runs the same five lookups, so the holder ends up the same whatever
         * itemType is. A layout that lacks one of these ids leaves that field null.
         */
        MyCHView(View itemView, int itemType) {
            super(itemView);
            if (itemType == 0) {
                date = itemView.findViewById(R.id.date);
                logTitle = itemView.findViewById(R.id.log_title);
                logDescription = itemView.findViewById(R.id.log_description);
                time = itemView.findViewById(R.id.time);
                card_item = itemView.findViewById(R.id.card_item);
            } else if (itemType == 1) {
                date = itemView.findViewById(R.id.date);
                logTitle = itemView.findViewById(R.id.log_title);
                logDescription = itemView.findViewById(R.id.log_description);
                time = itemView.findViewById(R.id.time);
                card_item = itemView.findViewById(R.id.card_item);

            } else if (itemType == 2) {
                date = itemView.findViewById(R.id.date);
                logTitle = itemView.findViewById(R.id.log_title);
                logDescription = itemView.findViewById(R.id.log_description);
                time = itemView.findViewById(R.id.time);
                card_item = itemView.findViewById(R.id.card_item);
            } else if (itemType == 3) {
                date = itemView.findViewById(R.id.date);
                logTitle = itemView.findViewById(R.id.log_title);
                logDescription = itemView.findViewById(R.id.log_description);
                time = itemView.findViewById(R.id.time);
                card_item = itemView.findViewById(R.id.card_item);
            } else if (itemType == 4) {
                date = itemView.findViewById(R.id.date);
                logTitle = itemView.findViewById(R.id.log_title);
                logDescription = itemView.findViewById(R.id.log_description);
                time = itemView.findViewById(R.id.time);
                card_item = itemView.findViewById(R.id.card_item);
            } else if (itemType == 5) {
                date = itemView.findViewById(R.id.date);
                logTitle = itemView.findViewById(R.id.log_title);
                logDescription = itemView.findViewById(R.id.log_description);
                time = itemView.findViewById(R.id.time);
                card_item = itemView.findViewById(R.id.card_item);
            } else if (itemType == 6) {
                date = itemView.findViewById(R.id.date);
                logTitle = itemView.findViewById(R.id.log_title);
                logDescription = itemView.findViewById(R.id.log_description);
                time = itemView.findViewById(R.id.time);
                card_item = itemView.findViewById(R.id.card_item);
            } else {
                date = itemView.findViewById(R.id.date);
                logTitle = itemView.findViewById(R.id.log_title);
                logDescription = itemView.findViewById(R.id.log_description);
                time = itemView.findViewById(R.id.time);
                card_item = itemView.findViewById(R.id.card_item);
            }
        }
    }

    // Server timestamps are in Belgrade time; shown in the device's time zone.
    private String formatDate(String dateConvert) {
        // A new pair of formatters is built on each call: the parser reads the full server
        // timestamp, and the printer keeps only hours and minutes. If the device is one hour ahead
        // of Belgrade at that instant, a server time of 12:30:00 prints as 13:30.
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Belgrade"));
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("HH:mm");
        dateFormatLocal.setTimeZone(TimeZone.getDefault());
        Date d = null;
        // Returned unchanged when parsing fails, so a malformed timestamp shows as ??:?? rather
        // than a blank.
        String date = "??:??";
        try {
            d = serverDateFormat.parse(dateConvert);
            date = dateFormatLocal.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same parse and print as formatDate, but neither formatter sets a zone. Both use the device's
     * default, so the printed hour equals the stored one.
     */
    private String formatDate2(String dateConvert) {
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("HH:mm");
        Date d = null;
        // Same ??:?? fallback when parsing fails.
        String date = "??:??";
        try {
            d = serverDateFormat.parse(dateConvert);
            date = dateFormatLocal.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


}
