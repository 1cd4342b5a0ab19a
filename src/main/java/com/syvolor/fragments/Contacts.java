/*
 * Shows a contact list handed in through newInstance and lets the user open the dialer for a
 * contact. onCreateView reads the list back from the arguments. It then either shows the
 * empty-state wrapper or binds the list to a vertical RecyclerView through ContactsListAdapter,
 * with this fragment as the click listener. A click comes back to onContactClickedListner, which
 * rejects an empty number and otherwise calls action to show a confirm dialog whose positive
 * button starts the dialer with the number filled in.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.activities.BaseFragment;
import com.syvolor.adapters.ContactsListAdapter;
import com.syvolor.interfaces.OnContactClickListner;
import com.syvolor.models.ContactDetails;

import java.util.ArrayList;
import java.util.Objects;

public class Contacts extends BaseFragment implements OnContactClickListner {
    /**
     * Each instance shows its own list, kept in the fragment arguments, so a fragment the system
     * recreates shows it again.
     */
    private ArrayList<ContactDetails> conArrayList = new ArrayList<>();

    /**
     * Stores the list under the "LIST" key that onCreateView reads back, so it must be a
     * Serializable list of ContactDetails.
     */
    public static Contacts newInstance(ArrayList<ContactDetails> contactList) {
        Contacts fragment = new Contacts();
        Bundle args = new Bundle();
        args.putSerializable("LIST", contactList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.framgents_contacts_list, container, false);
        // requireArguments throws IllegalStateException if the fragment has no arguments, so
        // instances must come from newInstance.
        conArrayList = (ArrayList<ContactDetails>) requireArguments().getSerializable("LIST");

        LinearLayout noResult = rootView.findViewById(R.id.no_result_wrapper);

        RecyclerView recyclerList = rootView.findViewById(R.id.contacts_logs_recycler);

        // The adapter gets this fragment as its click listener, but it is attached to the view
        // only in the non-empty branch.
        ContactsListAdapter contactsListAdapter = new ContactsListAdapter(conArrayList, Contacts.this);

        // With no entries the no-result wrapper is shown and the list is hidden, and the list
        // never gets a layout manager or adapter.
        if (conArrayList.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
            recyclerList.setVisibility(View.GONE);

        } else {
            noResult.setVisibility(View.GONE);
            recyclerList.setVisibility(View.VISIBLE);
            recyclerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerList.setAdapter(contactsListAdapter);
        }

        return rootView;
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     * If no app can start it, an error message is shown instead.
     */
    public void action(final ContactDetails contact) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogTitle = inflater.inflate(R.layout.custom_dialog_title, null);
        TextView tv = dialogTitle.findViewById(R.id.dialog_title);
        tv.setText(getString(R.string.check_for_yes));
        dialogBuilder.setCustomTitle(dialogTitle);

        dialogBuilder.setMessage(contact.getPhoneNumber());
        dialogBuilder.setPositiveButton(R.string.confirm, (dialog, id) -> {
            String sPhone = contact.getPhoneNumber();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + sPhone));
            try {
                startActivity(intent);
            } catch (Exception e) {
                showAlertDialogMessage(getString(R.string.unable_to_perform_call));
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            try {
                dialog.cancel();
                dialog.dismiss();
            } catch (Exception e) { }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // Buttons are looked up only after show(), once the dialog has built its views;
        // setAllCaps(false) keeps the labels in their written casing.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);

    }

    @Override
    public void onContactClickedListner(ContactDetails contactDetails) {
        // A number of length zero gets a message instead of the dialog, and any other number goes
        // to action.
        if(contactDetails.getPhoneNumber().length() < 1)
            showAlertDialogMessage(getString(R.string.not_possible));
        else
            action(contactDetails);
    }
}
