/*
 * Lists SMS entries passed in through newInstance, newest first, and opens a details dialog when
 * one is tapped. onCreateView reads the list from the arguments and shows an empty-state wrapper
 * when it has no entries. Otherwise it sorts the list and binds it to a vertical RecyclerView
 * through SmsListAdapter, with this fragment as listener. A tap reaches onSmsItemClicked, which
 * builds a dialog titled with the sender's number and showing the message text; its positive
 * button opens the dialer for that number.
 */
package com.syvolor.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.activities.BaseFragment;
import com.syvolor.adapters.SmsListAdapter;
import com.syvolor.interfaces.OnSmsItemClickListener;
import com.syvolor.models.Sms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class SmsFragment extends BaseFragment implements OnSmsItemClickListener {

    public static SmsFragment instance;
    /**
     * Kept in the fragment arguments like the contacts list, so each instance shows its own list,
     * also when the system recreates it.
     */
    private ArrayList<Sms> smsArrayList = new ArrayList<>();

    public static SmsFragment newInstance(ArrayList<Sms> list) {
        SmsFragment fragment = new SmsFragment();
        Bundle args = new Bundle();
        args.putSerializable("LIST", list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sms_logs_list, container, false);
        // requireArguments throws IllegalStateException when there are no arguments, so the
        // fragment must be made through newInstance.
        smsArrayList = (ArrayList<Sms>) requireArguments().getSerializable("LIST");

        LinearLayout noResult = rootView.findViewById(R.id.no_result_wrapper);

        RecyclerView recyclerList = rootView.findViewById(R.id.sms_logs_recycler);

        SmsListAdapter smsListAdapter = new SmsListAdapter(smsArrayList, SmsFragment.this);

        // With no entries the wrapper is shown and the list is hidden, with no sort and no
        // adapter.
        if (smsArrayList.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
            recyclerList.setVisibility(View.GONE);

        } else {
            noResult.setVisibility(View.GONE);
            recyclerList.setVisibility(View.VISIBLE);

            // Sorts the passed list in place by date, newest first. Entries with a null date go
            // last.
            Collections.sort(smsArrayList, (o1, o2) -> {
                if (o1.getDateTime() != null && o2.getDateTime() != null)
                    return o2.getDateTime().compareTo(o1.getDateTime());

                // Reached when at least one date is null. For a dated o1 and an undated o2,
                // Boolean.compare(false, true) is -1, so o1 sorts first. Two undated entries
                // compare as 0 and keep their order, since Collections.sort is stable.
                return Boolean.compare(o1.getDateTime() == null, o2.getDateTime() == null);
            });

            recyclerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerList.setAdapter(smsListAdapter);
        }

        return rootView;
    }

    @Override
    public void onSmsItemClicked(Sms sms) {
        openSmsDetailsView(sms);
    }

    private void openSmsDetailsView(final Sms sms) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The event-details title layout is reused with its lamp icon hidden.
        View dialogTitle = inflater.inflate(R.layout.event_details_dialog_title, null);
        TextView tv = dialogTitle.findViewById(R.id.dialog_title);
        ImageView lamp = dialogTitle.findViewById(R.id.lamp);

        lamp.setVisibility(View.GONE);

        tv.setText(sms.getNumber());
        dialogBuilder.setCustomTitle(dialogTitle);
        View dialogView = inflater.inflate(R.layout.sms_details_dialog_body, null);
        TextView smsText = dialogView.findViewById(R.id.sms_text);
        smsText.setText(sms.getMsg());
        dialogBuilder.setView(dialogView);

        dialogBuilder.setPositiveButton(R.string.sms_call_this_number, (dialog, id) -> {
            // Only numbers longer than one character start the dialer; for shorter ones the button
            // just closes the dialog.
            if(sms.getNumber().length()>1) {
                String sPhone = sms.getNumber();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + sPhone));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    showAlertDialogMessage(getString(R.string.unable_to_perform_call));
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.close, (dialog, id) -> {
            try {
                dialog.cancel();
                dialog.dismiss();
            } catch (Exception e) { }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // Buttons are read after show(), once the dialog has created them; setAllCaps(false) keeps
        // the labels in their written casing.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
    }
}
