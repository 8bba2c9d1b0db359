/*
 * Builds the list page for one plan category. newInstance stores the category in the arguments,
 * and onCreateView reads it back. It then parses the JSON array saved under "getplans_response" in
 * the default shared preferences and keeps only the objects whose plan_category_name equals that
 * category. Each kept plan is rendered as lines of "key: value" in a plain ListView.
 */
package unnamed;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One plans page: the plans of one category from the saved "getplans_response", each with its fields. */
public class PlanFragment extends Fragment {

    public static PlanFragment newInstance(String category) {
        PlanFragment fragment = new PlanFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if the fragment has no arguments, so the fragment must be made
        // through newInstance.
        String category = requireArguments().getString("category");
        ArrayList<String> plans = new ArrayList<>();
        // A JSONException ends the loop, and any plans gathered before it are still shown.
        try {
            // When nothing is saved, the "[]" default gives an empty list instead of a parse
            // error.
            JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString("getplans_response", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject plan = array.getJSONObject(i);
                // optString gives "" for a missing plan_category_name, so such a plan only matches
                // an empty category.
                if (!plan.optString("plan_category_name").equals(category)) continue;
                StringBuilder text = new StringBuilder();
                for (Iterator<String> keys = plan.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // The newline goes before every pair but the first, so {"a":1,"b":2} becomes
                    // "a: 1\nb: 2"; pairs follow the order of the JSONObject's key iterator.
                    text.append(text.length() > 0 ? "\n" : "").append(key).append(": ").append(plan.opt(key));
                }
                plans.add(text.toString());
            }
        } catch (JSONException e) {
        }
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, plans));
        return list;
    }
}
