/*
 * Shows the parent's children in a RecyclerView and handles two row actions: opening a child and
 * deactivating one. A row tap compares the child's registered devices with this device's
 * ANDROID_ID. It then either stores the child as the selected child on the ApplicationController
 * memory controller and starts AdvancedPermissionsActivity, or shows an info dialog when the
 * device limit is reached. The delete icon opens a confirm dialog whose positive button sends a
 * deactivate request. On success the child is removed from the backing list, the saved list is
 * rewritten and the adapter is refreshed. The list is held by reference, so removals here also
 * change the caller's list.
 */
package com.syvolor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.child_activities.AdvancedPermissionsActivity;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.Utility;
import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.syvolor.utils.InfoDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChildListAdapter extends RecyclerView.Adapter<ChildListAdapter.MyViewHolder> {

    /**
     * The Activity is used only as the owner of the progress dialog; the Context loads strings,
     * builds dialogs and starts activities.
     */
    private Activity mActivity;
    private Context mContext;
    private List<ChildModel> mChildsList;
    /**
     * Device count of the last tapped child; it is reset on each tap, so it carries nothing
     * between clicks.
     */
    private int devicesCount = 0;

    public ChildListAdapter(List<ChildModel> childsList, Context context, Activity activity) {
        this.mChildsList = childsList;
        this.mContext = context;
        this.mActivity = activity;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView childName;
        ImageView deleteButton;

        MyViewHolder(View view) {
            super(view);
            childName = view.findViewById(R.id.child_name);
            deleteButton = view.findViewById(R.id.delete_child_icon);
        }
    }

    @Override
    public ChildListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_row, parent, false);

        return new ChildListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChildListAdapter.MyViewHolder holder, int position) {
        final ChildModel child = mChildsList.get(position);
        holder.childName.setText(child.getName());
        // Example: a child with devices A and B is tapped on a phone whose ANDROID_ID is C.
        // isSameDevice returns true and devicesCount is 2, so the max-devices dialog shows. Tapped
        // on phone A, isSameDevice returns false, so the already-registered flag is set and the
        // activity opens whatever the count.
        holder.itemView.setOnClickListener(view -> {
            devicesCount = 0;
            // A null device list counts as zero devices, which passes the limit below.
            if (child.getDeviceModelList() != null) {
                devicesCount = child.getDeviceModelList().size();
            }
            if (isSameDevice(child, mContext)) {
                // Fewer than two registered devices leaves room for this one.
                if (devicesCount < 2) {
                    ApplicationController.getInstance().getMemoryController().setSelectedChild(child);
                    Intent intent = new Intent(mContext, AdvancedPermissionsActivity.class);
                    mContext.startActivity(intent);
                } else {
                    ExtensionsKt.showAlertDialog(new InfoDialog(mContext), mContext.getString(R.string.max_devices_reached), mContext);
                }
            } else {
                // This device is already among the child's devices, so no limit applies; the flag
                // is set before the child is selected and the activity started.
                ApplicationController.getInstance().getMemoryController().setIsDevaceAllreadyRegistred(true);
                ApplicationController.getInstance().getMemoryController().setSelectedChild(child);
                Intent intent = new Intent(mContext, AdvancedPermissionsActivity.class);
                mContext.startActivity(intent);
            }
        });
        holder.deleteButton.setOnClickListener(view -> showAlertDialogForDelete(child));
    }

    /**
     * Returns true when no device of the child has a native id equal to this device's ANDROID_ID,
     * and also when the child or its device list is null or empty; one match makes it false. The
     * loop does not stop at a match, so every device is visited.
     */
    private boolean isSameDevice(ChildModel child, Context context) {
        boolean canOpen = true;
        if (child != null && child.getDeviceModelList() != null) {
            for (int i = 0; i < child.getDeviceModelList().size(); i++) {
                DeviceModel deviceModel = child.getDeviceModelList().get(i);
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (deviceModel.getDeviceNativeId().equals(androidId)) {
                    canOpen = false;
                }
            }
        }
        return canOpen;
    }

    /**
     * method to show the alert dialog to confirm the deletion of the current child
     *
     * @param child represents the child model
     */
    private void showAlertDialogForDelete(ChildModel child) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.alert_on_delete_child));
        alertDialogBuilder
                .setMessage(mContext.getString(R.string.delete_child_desc));
        // positive button
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.confirm), (dialog, which) -> deleteChildRequest(child));
        // negative button
        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            //do nothing
        });
        // Buttons can be fetched only after show(), so the dialog is shown before
        // setAllCaps(false) keeps their labels in the case given by the strings.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(false);
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setAllCaps(false);
        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setAllCaps(false);
    }

    /**
     * Sends the deactivate request for the child and shows a progress dialog that either callback
     * hides before showing its result.
     */
    private void deleteChildRequest(final ChildModel childModel) {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject object) {
                Utility.hideProgressDialog();
                try {
                    // Removes only the first entry whose id equals the deleted child's id, then
                    // stops. Duplicates stay in the list. If nothing matches, the list, the stored
                    // copy and the screen are left as they were, and no success dialog shows.
                    for (int i = 0; i < mChildsList.size(); i++) {
                        ChildModel child = mChildsList.get(i);
                        String newChildId = child.getChildId();
                        String oldChildId = childModel.getChildId();
                        if (oldChildId.equals(newChildId)) {
                            mChildsList.remove(i);
                            // The shortened list is saved before the refresh, so the stored copy
                            // matches what is shown.
                            ApplicationController.getInstance().getMemoryController().saveChildsList(mChildsList);
                            notifyDataSetChanged();
                            InfoDialog infoDialog = new InfoDialog(mContext);
                            ExtensionsKt.showAlertDialog(infoDialog, mContext.getString(R.string.child_deleted_success), mContext);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the loop ends in the server-error dialog instead of
                    // escaping the callback; for example, a null id on the deleted child makes
                    // equals throw.
                    e.printStackTrace();
                    InfoDialog infoDialog = new InfoDialog(mContext);
                    ExtensionsKt.showAlertDialog(infoDialog, mContext.getString(R.string.error_on_server), mContext);
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                Utility.hideProgressDialog();
                // Handle error
                InfoDialog infoDialog = new InfoDialog(mContext);
                ExtensionsKt.showAlertDialog(infoDialog, mContext.getString(R.string.network_error), mContext);

            }
        });
        Utility.showProgressDialog(mActivity, mContext.getString(R.string.sending_request), false);
        // The child id is parsed as a decimal int for the URL, so a non-numeric id throws
        // NumberFormatException here; the request is sent with an empty parameter map.
        restNetworkDAO.getJsonObject(Urls.generateUrlDeactivateChild(Integer.parseInt(childModel.getChildId())), new HashMap<>());
    }

    @Override
    public int getItemCount() {
        return mChildsList.size();
    }
}
