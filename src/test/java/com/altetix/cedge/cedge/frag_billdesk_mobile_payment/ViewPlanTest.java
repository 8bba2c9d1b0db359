/*
 * Opens BillDesk_Activity_ViewPlan with a JSON array of plans in the getplans extra and checks how
 * it groups them. Each plan becomes one ListView row on the page for its plan_category_name, with
 * one tab per distinct category. A malformed or empty list gives no tabs. Back and the home item
 * both finish with RESULT_OK and the result extras str_jsonresponse and strdata.
 */
package com.altetix.cedge.cedge.frag_billdesk_mobile_payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.altetix.mgb.mgb.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.PlanFragment;

@RunWith(RobolectricTestRunner.class)
public class ViewPlanTest {

    /**
     * Idles after setup so the tab pages are attached before their views are read.
     */
    private BillDesk_Activity_ViewPlan open(String plans) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillDesk_Activity_ViewPlan.class);
        intent.putExtra("getplans", plans);
        BillDesk_Activity_ViewPlan activity = Robolectric.buildActivity(BillDesk_Activity_ViewPlan.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void oneTabPerCategoryEachListingItsPlans() {
        // Three plans fall into two categories: Topup twice, with amounts 10 and 20, and Data
        // once, with 98.
        BillDesk_Activity_ViewPlan activity = open("[{\"plan_category_name\":\"Topup\",\"amount\":\"10\"},"
                + "{\"plan_category_name\":\"Data\",\"amount\":\"98\"},{\"plan_category_name\":\"Topup\",\"amount\":\"20\"}]");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        Map<String, List<String>> pages = new HashMap<>();
        // Tab titles are put in with null first, so a tab without a matching page keeps a null
        // list and fails the map comparison.
        for (int i = 0; i < tabs.getTabCount(); i++) pages.put(tabs.getTabAt(i).getText().toString(), null);
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Each page's root view is its ListView. Its category argument names the tab it
            // belongs to.
            ListView list = (ListView) page.getView();
            List<String> items = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
            pages.put(page.requireArguments().getString("category"), items);
        }
        // Each row lists a plan's fields as "name: value" lines joined by newlines, and the rows
        // keep the input order within a category.
        assertEquals(Map.of("Topup", List.of("plan_category_name: Topup\namount: 10", "plan_category_name: Topup\namount: 20"),
                "Data", List.of("plan_category_name: Data\namount: 98")), pages);
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void emptyArrayGivesNoTabsAndBackReturnsEmptyExtras() {
        // An empty array gives no tabs, and back still returns empty strings in both result
        // extras.
        BillDesk_Activity_ViewPlan activity = open("[]");
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("", result.getStringExtra("str_jsonresponse"));
        assertEquals("", result.getStringExtra("strdata"));
    }

    @Test
    public void malformedPlansGiveNoTabs() {
        // An object instead of an array yields no tabs rather than a crash.
        assertEquals(0, ((TabLayout) open("{}").findViewById(R.id.tabs)).getTabCount());
    }

    /** The superclass's back handling (here a callback in its dispatcher) finishes with the result set by then. */
    @Test
    public void homeSetsTheResultBeforeTheSuperclassFinishes() {
        BillDesk_Activity_ViewPlan activity = open("[]");
        int[] atFinish = {-2};
        activity.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                atFinish[0] = shadowOf(activity).getResultCode();
            }
        });
        // The home item reaches the same dispatcher callback as a back press, and RESULT_OK must
        // already be set by then. -2 equals no result code, so a callback that never ran would
        // fail the assert.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_OK, atFinish[0]);
    }
}
