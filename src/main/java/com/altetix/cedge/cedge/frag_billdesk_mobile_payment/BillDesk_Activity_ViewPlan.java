/*
 * Shows the plans passed in the "getplans" extra as tabs, one per distinct plan_category_name,
 * each backed by a PlanFragment for that category. setupPlanTabs parses the JSON array and
 * collects the category names. It also saves the raw response in the default SharedPreferences
 * under "getplans_response" and binds the pager and tabs. The up button and back both finish with
 * RESULT_OK and empty "str_jsonresponse" and "strdata" extras.
 */
package com.altetix.cedge.cedge.frag_billdesk_mobile_payment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.altetix.cedge.cedge.autologout1.BA;
import com.altetix.mgb.mgb.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtil;
import unnamed.PlanFragment;
import unnamed.PrefsHelper;
import unnamed.ThemeManager;

public class BillDesk_Activity_ViewPlan extends BA {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Context context;
    /**
     * Tab titles, one per distinct category; after setupPlanTabs, PlansPagerAdapter and its
     * getItem share this same list object.
     */
    private ArrayList<String> tabCategoryHeading = new ArrayList<>();
    private String strGetplansResp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billdesk_viewpl);
        
        
        context = this;
        ThemeManager themeManager = new ThemeManager();
        String themeColor = PrefsHelper.getThemeColor(context);
        AppUtil.setup(context);
        // A JSON array string of plan objects, each of which must carry plan_category_name; a
        // missing extra gives null.
        strGetplansResp = getIntent().getStringExtra("getplans");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setBackgroundColor(Color.parseColor(themeColor));
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Plans");

        themeManager.setStatusBarColor2(context, themeColor);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(themeColor));
        tabLayout.setTabTextColors(Color.parseColor("#000000"),
                Color.parseColor(themeColor));

        setupPlanTabs();
    }



    private void setupPlanTabs() {
        try {

            JSONArray arrayGetplans = new JSONArray(strGetplansResp);
            // The HashSet removes repeated names, so tab order follows the set's iteration order
            // rather than the input order; categories Data, Talktime and Data yield two tabs.
            Set<String> uniqueMobilePlans = new HashSet<>();
            Set<String> plan_category = new HashSet<>();
            tabCategoryHeading = new ArrayList<>();
            if (arrayGetplans.length() > 0) {
                for (int p = 0; p < arrayGetplans.length(); p++) {
                    JSONObject objects = arrayGetplans.getJSONObject(p);
                    uniqueMobilePlans.add(objects.getString("plan_category_name"));
                    plan_category.add(objects.getString("plan_category_name"));
                    // Rebuilt on every iteration; after the loop it holds all the distinct names.
                    tabCategoryHeading = new ArrayList<>(uniqueMobilePlans);

                }
            }
        } catch (JSONException e) {

        }
        // After a parse error, the list is whatever was built so far, or empty if the array itself
        // failed to parse, and the pager gets that many tabs.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor planEditor = preferences.edit();
        // The raw response is stored even when parsing failed.
        planEditor.putString("getplans_response", strGetplansResp);
        planEditor.apply();
        PlansPagerAdapter adapter = new PlansPagerAdapter(getSupportFragmentManager(), tabCategoryHeading);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps every category page alive, so switching tabs does not recreate its PlanFragment.
        viewPager.setOffscreenPageLimit(tabCategoryHeading.size());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed so it returns the same empty result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so RESULT_OK with empty extras reaches the
        // caller.
        Intent intent = new Intent();
        intent.putExtra("str_jsonresponse", "");
        intent.putExtra("strdata", "");
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        BillDesk_Activity_ViewPlan.this.finish();
    }

    /**
     * Page count and titles come from the list given to the constructor. getItem reads the activity's
     * tabCategoryHeading field, which is that same list object.
     */
    class PlansPagerAdapter extends FragmentPagerAdapter {
        final ArrayList<String> tabNameHeader;

        PlansPagerAdapter(FragmentManager fm, ArrayList<String> tabCategoryHeading) {
            super(fm);
            this.tabNameHeader = tabCategoryHeading;

        }

        @Override
        public int getCount() {
            return tabNameHeader.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNameHeader.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return PlanFragment.newInstance(tabCategoryHeading.get(position));
        }
    }
}
