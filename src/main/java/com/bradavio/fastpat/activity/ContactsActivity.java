/*
 * Lists the device's contacts and lets the user send an invitation text message to a chosen one.
 * onCreate reads the message body from the "doc" intent extra, then initViews wires the title bar,
 * an SmsSender and a RecyclerView whose adapter shares the contacts list with this activity.
 * loadContacts fills that list on an AsyncTask while a loading dialog shows, then refreshes the
 * adapter. A row's invite click passes that contact's numbers to sendSms, and the success or
 * failure callback redraws the row by adapter position.
 */
package com.bradavio.fastpat.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.ContactsAdapter;
import com.bradavio.fastpat.manager.SmsSender;
import com.bradavio.fastpat.model.ContactsInfo;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.util.ArrayList;

/**
 * 联系人列表页
 */
public class ContactsActivity extends BaseActivity {

    /**
     * Shared with ContactsAdapter by reference, so readContacts fills it in place and the adapter
     * is only notified afterwards; adapter positions index straight into it.
     */
    private ArrayList<ContactsInfo> contacts;
    private SmsSender invitationManager;

    private RecyclerView contactsList;
    private String inviteContent;

    private LoadingDialogHelper loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Every text sent from this screen uses this value as its body.
        inviteContent = getIntent().getStringExtra("doc");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews, which also creates the loading dialog
        // dismissed next.
        invitationManager.unregister();
        loadingDialog.dismiss();
    }

    private void initViews() {
        RelativeLayout titleBar = findViewById(R.id.contacts_title_bar);
        TextView titleText = titleBar.findViewById(R.id.title_bar_name);
        titleText.setText("推荐通讯录好友");
        ImageView backImage = titleBar.findViewById(R.id.title_bar_back_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        invitationManager = new SmsSender(this);
        invitationManager.register();

        loadingDialog = new LoadingDialogHelper(this, "正在读取联系人信息...", true);
        contactsList = findViewById(R.id.contacts_list);

        contacts = new ArrayList<>();
        final ContactsAdapter contactsAdapter = new ContactsAdapter(this, contacts);
        contactsList.setLayoutManager(new LinearLayoutManager(this));
        contactsList.setAdapter(contactsAdapter);

        this.invitationManager.setListener(new SmsSender.SmsListener() {
            @Override
            public void onSendSuccess(int position, String phoneNumber) {
                Toast.makeText(ContactsActivity.this, "推荐成功", Toast.LENGTH_SHORT).show();
                // Marks the contact as sent before the row is rebound; position is the adapter
                // index that was passed to sendSms.
                contacts.get(position).setSend(true);
                contactsList.getAdapter().notifyItemChanged(position);
            }

            @Override
            public void onSendFailure(int position, String phoneNumber) {
                Toast.makeText(ContactsActivity.this, "推荐失败", Toast.LENGTH_SHORT).show();
                // Redraws the row without changing its data, so its sent flag stays as it was.
                contactsList.getAdapter().notifyItemChanged(position);
            }
        });
        contactsAdapter.setListener(new ContactsAdapter.ContactsInviteListener() {
            @Override
            public void onInviteClick(int index, View view, ContactsInfo contactsInfo) {
                String number = contactsInfo.getPhoneNumber();
                Log.d("devtag", "contactsInfo name:" + contactsInfo.getName() + " number:" + number.length());
                // readContacts joins several numbers of one contact with "\n", so this splits them
                // and sends one text per number, all under the same position. A single number, or
                // any string of 11 characters or fewer, goes out whole.
                if (number.length() > 11 && number.contains("\n")) {
                    String[] num = number.split("\n");
                    for (int i = 0; i < num.length; i++) {
                        LogUtils.debug("devtag", "num[i]:" + num[i]);
                        invitationManager.sendSms(index, num[i], inviteContent);
                    }
                } else {
                    invitationManager.sendSms(index, number, inviteContent);
                }
            }
        });
        // Runs last, after the adapter and both listeners exist, so rows are filled into an
        // already bound view.
        loadContacts();
    }

    private void refreshList() {
        contactsList.getAdapter().notifyDataSetChanged();
    }

    private void loadContacts() {
        new AsyncTask<String, Integer, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected Integer doInBackground(String... params) {
                // Fills contacts off the main thread; the result is unused, hence null.
                readContacts();
                return null;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // Runs on the main thread after the read, so the adapter sees the whole list at
                // once.
                refreshList();
                loadingDialog.dismiss();
            }
        }.execute("");
    }

    private void readContacts() {
        if (contacts != null) {
            // Clearing first makes a reload replace the list rather than append to it.
            contacts.clear();
            ContentResolver cr = getContentResolver();
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
                    null, null);
            Log.d("devtag", "contacts size:" + cursor.getCount());
            while (cursor.moveToNext()) {
                String contactID = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // 获取电话号码
                Cursor phone = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                                + contactID, null, null);
                Log.d("devtag", "phone size:" + phone.getCount());
                // Builds one string per contact from every phone row with that contact id.
                String number = "";
                while (phone.moveToNext()) {
                    int index = phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    // With more than one row, each number is appended after "\n", and trim then
                    // strips the leading "\n" left by the first. Example: rows "+86 138-0000-0000"
                    // and "139 0000 0000" give "\n13800000000", trimmed to "13800000000", then
                    // "13800000000\n13900000000"; trim never touches the inner separator.
                    number = phone.getCount() > 1 ? number + "\n" + phone.getString(index) : phone.getString(index);
                    number = number.replaceAll("-", "");
                    number = number.replaceAll(" ", "");
                    number = number.replaceAll("\\+86", "");
                    number = number.trim();
                }
                phone.close();
                Log.d("devtag", "name:" + name + " number:" + number);
                // Contacts with no phone number are skipped, so list positions count only contacts
                // that have one.
                if (!TextUtils.isEmpty(number)) {
                    ContactsInfo contactsInfo = new ContactsInfo();
                    contactsInfo.setName(name);
                    contactsInfo.setPhoneNumber(number);
                    contacts.add(contactsInfo);
                }
            }
            cursor.close();
        }
        Log.d("devtag", "list size:" + contacts.size());
    }

}
