/*
 * Lists the device's phone contacts as sorted, de-duplicated "name-number" strings in a
 * RecyclerView, filters them as the user types, and returns the chosen number to the calling
 * activity. loadContacts fills contactEntries once in onCreate. The search field's TextWatcher
 * then calls filterContacts, which pushes a filtered copy to the adapter. Selecting a contact,
 * pressing back or tapping the back icon all finish with RESULT_OK and a "str_contactnumber"
 * extra, which is empty when nothing was chosen.
 */
package com.altetix.cedge.cedge.frag_billdesk_mobile_payment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altetix.cedge.cedge.autologout1.BA;
import com.altetix.mgb.mgb.R;

import java.util.ArrayList;
import java.util.TreeSet;

import unnamed.AppUtil;
import unnamed.ContactAdapter;
import unnamed.ContactClickListener;
import unnamed.PrefsHelper;
import unnamed.ThemeManager;

public class Activity_Contact_display extends BA {


    private RecyclerView contactList;
    private EditText searchInput;
    /**
     * Full contact list built once by loadContacts; filterContacts reads it but does not change
     * it, so clearing the search restores every entry.
     */
    private ArrayList<String> contactEntries;
    private ImageView clearButton;

    private Context context;
    private ContactAdapter adapter;
    private ThemeManager themeManager;


    /**
     * onContactSelected returns the number to the caller and closes the screen; onContactClicked
     * does nothing.
     */
    private final ContactClickListener contactClickListener=new ContactClickListener() {
        @Override
        public void onContactClicked(String contactNumber, String contactName) {

        }

        @Override
        public void onContactSelected(String contactNumber, String contactName) {

            Intent intent = new Intent();
            intent.putExtra("str_contactnumber",contactNumber);
            setResult(RESULT_OK, intent);
            Activity_Contact_display.this.finish();


        }
    };

    private void loadContacts() {
        TreeSet<String> storeContact = new TreeSet<>();
        contactEntries= new ArrayList<>();
        ContentResolver cr = getContentResolver();
        // The order from this query is superseded by the TreeSet below, which sorts the combined
        // name-number strings.
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "UPPER(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");

        while (cur != null && cur.moveToNext()) {
            String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phone;
             phone = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
             // Keeps letters and digits only, then trims to the last ten: "+91 98765-43210"
             // becomes "919876543210" and then "9876543210".
             phone=phone.replaceAll("[^a-zA-Z0-9]", "");
            if(phone.length()>10)
            {
                // keep only the last 10 digits
                phone= phone.substring(phone.length()-10);
            }
            // The TreeSet drops exact duplicate name-number pairs, such as one number stored twice
            // for a contact; contactEntries is refilled from it on every row, so it mirrors the
            // set.
            storeContact.add(name+"-"+phone);
            contactEntries.clear();
            contactEntries.addAll(storeContact);
       }
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        contactList.setLayoutManager(linearLayoutManager);
        contactList.setHasFixedSize(true);
            adapter=new ContactAdapter(context, contactEntries,contactClickListener);
        contactList.setAdapter(adapter);
            cur.close();

    }
    /**
     * Performs a case-insensitive substring match over the name and number. If any entry fails to
     * match and the query holds at least two digits, one "New Number-<query>" row goes first. For
     * example, "98" with one non-matching entry yields "New Number-98" followed by the matches,
     * while an empty query matches every entry and adds no new row.
     */
    private void filterContacts(String s) {

        ArrayList<String> inter=new ArrayList<>();
        ArrayList<String> nonInter=new ArrayList<>();
        ArrayList<String> moduleItem=new ArrayList<>();

        for(String item: contactEntries)
        {
            if(item.toLowerCase().contains(s.toLowerCase())){
                nonInter.add(item);
    }else{
                String addNewNumber = "New Number"+"-"+s;
                if(s.replaceAll("[^0-9]", "").length()>1)
                {
                    // Cleared before each add, so at most one new-number row is kept.
                    inter.clear();
                    inter.add(addNewNumber);

                }
            }

        }

        moduleItem.addAll(inter);
        moduleItem.addAll(nonInter);

        adapter.updateList(moduleItem);
    }
    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so the caller receives the empty number.
        Intent intent = new Intent();
        intent.putExtra("str_contactnumber","");
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        Activity_Contact_display.this.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_contact_display);
        contactList =findViewById(R.id.recylcer_contactlist);
        searchInput = findViewById(R.id.edt_search_contact);
        clearButton = findViewById(R.id.img_clear_edt);
        ImageView back = findViewById(R.id.back);
        RelativeLayout header = findViewById(R.id.rlay_header);

        themeManager=new ThemeManager();
        AppUtil.setup(context);
        String themeColor = PrefsHelper.getThemeColor(context);
        themeManager.setStatusBarColor2(context,themeColor);
        header.setBackgroundColor(Color.parseColor(themeColor));
        loadContacts();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("str_contactnumber","");
                setResult(RESULT_OK, intent);
                Activity_Contact_display.this.finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which refilters with "" and shows all
                // contacts.
                searchInput.setText("");
                themeManager.refresh(Activity_Contact_display.this.context);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // The clear icon appears only when the query has non-space text.
                clearButton.setVisibility(s.toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterContacts(s.toString());

            }
        });
    }
}
