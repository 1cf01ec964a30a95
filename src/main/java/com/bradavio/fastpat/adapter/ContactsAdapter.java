/*
 * Shows a list of ContactsInfo records, one inflated row per record, with name, phone number and
 * an invite button. The button's selected state and label follow isSend. A tap hands the position,
 * the button view and the captured record to the ContactsInviteListener. Nothing here changes
 * isSend, so the caller must update the record and rebind the row to change the label.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.ContactsInfo;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter {
    private ArrayList<ContactsInfo> contacts;
    private LayoutInflater inflater;
    private ContactsInviteListener listener;

    public ContactsAdapter(Context context, ArrayList<ContactsInfo> contacts) {
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    public void setListener(ContactsInviteListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row type, so viewType is not read.
        View root = inflater.inflate(R.layout.contacts_list_item, parent, false);
        return new ContactsHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ContactsHolder) {
            // Captured as final so a later tap reports the record that was shown at bind time.
            final ContactsInfo contact = contacts.get(position);
            ((ContactsHolder) holder).nameView.setText(contact.getName());
            ((ContactsHolder) holder).phoneView.setText("手机：" + contact.getPhoneNumber());
            ((ContactsHolder) holder).inviteButton.setSelected(contact.isSend());
            ((ContactsHolder) holder).inviteButton.setText(contact.isSend() ? "已推荐" : "推荐");
            ((ContactsHolder) holder).inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setListener is called are ignored.
                    if (listener != null) {
                        listener.onInviteClick(position, v, contact);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return contacts != null ? contacts.size() : 0;
    }

    private class ContactsHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView phoneView;
        private TextView inviteButton;

        public ContactsHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.contacts_list_item_name);
            phoneView = (TextView) itemView.findViewById(R.id.contacts_list_item_phone_number);
            inviteButton = (TextView) itemView.findViewById(R.id.contacts_list_item_invite_btn);
        }
    }

    public interface ContactsInviteListener {
        void onInviteClick(int position, View view, ContactsInfo contactsInfo);
    }
}
