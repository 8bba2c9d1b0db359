/*
 * Checks Activity_Contact_display against a contacts provider registered under
 * ContactsContract.AUTHORITY, which returns the same two phone rows for any query. rows lays out
 * the RecyclerView at 1080x1920 and collects its child TextViews. texts turns those rows into
 * name-number strings. The search box filters the rows. A tap or a back press finishes the
 * activity with RESULT_OK and the chosen number in str_contactnumber.
 */
package com.altetix.cedge.cedge.frag_billdesk_mobile_payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.altetix.mgb.mgb.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class ContactDisplayTest {

    /** The device's contacts: two phone rows, unsorted. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort order are ignored, so any ordering seen on screen comes
         * from the activity.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            // Bob's number has a +91 prefix, a space and a dash, but the screen must show it as
            // 9876543210.
            cursor.addRow(new Object[]{"Bob", "+91 98765-43210"});
            cursor.addRow(new Object[]{"Alice", "0221234567"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Activity_Contact_display activity;

    @Before
    public void start() {
        // The provider is registered before the activity is built, because setup runs onCreate.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        activity = Robolectric.buildActivity(Activity_Contact_display.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_Contact_display.class)).setup().get();
    }

    private List<TextView> rows() {
        RecyclerView list = activity.findViewById(R.id.recylcer_contactlist);
        // Measuring and laying out at a phone-sized 1080x1920 makes the RecyclerView bind its rows
        // as child views before they are read. Each child is expected to be a TextView.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add((TextView) list.getChildAt(i));
        return rows;
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView row : rows()) texts.add(row.getText().toString());
        return texts;
    }

    @Test
    public void listsFiltersAndReturnsTheTappedNumber() {
        // Rows read name-number, sorted by name, with the country prefix and separators removed
        // from Bob's number.
        assertEquals(List.of("Alice-0221234567", "Bob-9876543210"), texts());
        EditText search = activity.findViewById(R.id.edt_search_contact);
        // The query ali must match Alice case-insensitively.
        search.setText("ali");
        assertEquals(List.of("Alice-0221234567"), texts());
        // A digit query adds a New Number row holding the typed digits ahead of Bob, who matches
        // by number.
        search.setText("98765");
        assertEquals(List.of("New Number-98765", "Bob-9876543210"), texts());

        // Row 1 is Bob, so the result must carry his normalised number.
        rows().get(1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("9876543210", shadow.getResultIntent().getStringExtra("str_contactnumber"));
    }

    @Test
    public void backReturnsAnEmptyNumber() {
        // Going back without a choice still finishes with RESULT_OK, but with an empty
        // str_contactnumber.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("str_contactnumber"));
    }

    /** The superclass's back handling (here a callback in its dispatcher) finishes with the result set by then. */
    @Test
    public void backSetsTheResultBeforeTheSuperclassFinishes() {
        // -2 equals no result code, so a callback that never ran would fail the assert. The
        // callback records the result code at the moment the superclass's back handling reaches
        // the dispatcher.
        int[] atFinish = {-2};
        activity.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                atFinish[0] = shadowOf(activity).getResultCode();
            }
        });
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, atFinish[0]);
    }
}
