/*
 * Lists contacts by name and phone number and hands the tapped ContactDetails to the
 * OnContactClickListner given at construction. The adapter reads the caller's list directly, so
 * the caller must notify the adapter after changing that list.
 */
package com.syvolor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.interfaces.OnContactClickListner;
import com.syvolor.models.ContactDetails;

import java.util.ArrayList;

public class ContactsListAdapter extends RecyclerView.Adapter<ContactsListAdapter.MyViewHolder> {

    private ArrayList<ContactDetails> contactsList;
    private OnContactClickListner onContactClickListner;

    public ContactsListAdapter(ArrayList<ContactDetails> contactList, OnContactClickListner contactClickListner) {
        this.contactsList = contactList;
        this.onContactClickListner = contactClickListner;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView contactName;
        TextView contactPhone;

        MyViewHolder(View view) {
            super(view);
            contactName = view.findViewById(R.id.contact_name);
            contactPhone = view.findViewById(R.id.contact_phone);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contacts_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ContactDetails contact = contactsList.get(position);
        // Both texts are set on every bind, a missing one as empty, so a recycled row never keeps
        // another contact's name or phone.
        holder.contactName.setText(contact.getName());
        holder.contactPhone.setText(contact.getPhoneNumber());
        // A new listener is set on each bind, so a recycled row reports the contact it now shows.
        holder.itemView.setOnClickListener(view -> onContactClickListner.onContactClickedListner(contact));
    }

    @Override
    public int getItemCount() {
        // The count follows the list size at call time; an empty list shows no rows.
        return contactsList.size();
    }
}
