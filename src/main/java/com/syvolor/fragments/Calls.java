/*
 * Shows a child's call log as a vertical list, newest first, or an empty-state panel when there
 * are no entries. The list reaches the fragment only through its arguments: newInstance stores it,
 * and onCreateView reads it back, builds the adapter with this fragment as click listener, and
 * sorts the list in place. A tap on a row comes back through onCallsClickListner, which refuses
 * empty numbers and otherwise opens a confirm dialog that can open the phone dialer.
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

import com.syvolor.R;
import com.syvolor.activities.BaseFragment;
import com.syvolor.adapters.CallLogsListAdapter;
import com.syvolor.interfaces.OnCallsClickListner;
import com.syvolor.models.CallLogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class Calls extends BaseFragment implements OnCallsClickListner {
    /**
     * This instance's list, kept in the fragment arguments by newInstance and read again by
     * onCreateView, also when the system recreates the fragment.
     */
    private ArrayList<CallLogs> callLogsList = new ArrayList<>();
    public static Calls c;

    public static Calls newInstance(ArrayList<CallLogs> list) {
        // A null list would throw at size() in onCreateView.
        Calls fragment = new Calls();
        Bundle args = new Bundle();
        // Stored under "LIST", the same key onCreateView reads and casts back to ArrayList.
        args.putSerializable("LIST", list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_call_logs_list, container, false);
        callLogsList = (ArrayList<CallLogs>) requireArguments().getSerializable("LIST");
        LinearLayout noResultWrapper = rootView.findViewById(R.id.no_result_wrapper);
        RecyclerView recycler = rootView.findViewById(R.id.call_logs_recycler);
        CallLogsListAdapter adapter = new CallLogsListAdapter(callLogsList, getActivity(), this);
        // With no entries the recycler is hidden and never gets a layout manager or the adapter,
        // so only the no-result panel shows.
        if (callLogsList.size() == 0) {
            noResultWrapper.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            noResultWrapper.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            // Sorts newest first, in place on the shared list, after the adapter was built with
            // that same list reference. Calls with a null dateTime go last.
            Collections.sort(callLogsList, (o1, o2) -> {
                if ((o1.getDateTime() != null) && (o2.getDateTime() != null)) {
                    return o2.getDateTime().compareTo(o1.getDateTime());
                }
                // Reached when at least one date is null. A null date counts as true, so a null o1
                // against a dated o2 gives Boolean.compare(true, false) = 1 and moves o1 after o2.
                // The reverse case gives -1, and two nulls give 0 and keep their order, since
                // Collections.sort is stable.
                return Boolean.compare(o1.getDateTime() == null, o2.getDateTime() == null);

            });
            recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            recycler.setAdapter(adapter);
        }
        return rootView;
    }

    /**
     * Called only for a number of at least one character. The number is the dialog's message, and
     * nothing is dialled until the positive button is pressed.
     */
    public void action(CallLogs log) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View view = factory.inflate(R.layout.custom_dialog_title, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);

        dialog_title.setText(getString(R.string.check_for_yes));
        alertDialogBuilder.setCustomTitle(view);
        alertDialogBuilder.setMessage(log.getCallerPhoneNumber());

        alertDialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            String phoneNumber = log.getCallerPhoneNumber();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and leaves
            // placing the call to the user.
            intent.setData(Uri.parse("tel:" + phoneNumber));
            try {
                startActivity(intent);
            } catch (Exception e) {
                // Any failure to start the dialer, such as no app handling ACTION_DIAL, ends in a
                // message dialog instead of an uncaught exception.
                showAlertDialogMessage(getString(R.string.unable_to_perform_call));
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            try {
                dialog.cancel();
                dialog.dismiss();
                alertDialogBuilder.create().dismiss();
                alertDialogBuilder.create().cancel();
            } catch (Exception ignored) {
            }

        });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        // The buttons are styled only after show(), because the dialog creates its button views
        // when it is first shown.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
    }

    @Override
    public void onCallsClickListner(CallLogs callLogs) {
        // An empty number cannot be dialled, so it gets a message instead of the dialog. A null
        // number would throw here at length().
        if (callLogs.getCallerPhoneNumber().length() < 1) {
            showAlertDialogMessage(getString(R.string.not_possible));
        } else {
            action(callLogs);
        }
    }

}
