/*
 * Binds each "name-number" string to a one-line platform row and reports taps through
 * ContactClickListener.onContactSelected. The list can be swapped at any time with updateList,
 * which redraws every row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Lists "name-number" strings; a tap reports the number (after the last '-') and the name. */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.Holder> {

    private final Context context;
    /**
     * Not final, because updateList swaps in the caller's list itself rather than a copy.
     */
    private ArrayList<String> contacts;
    private final ContactClickListener listener;

    public ContactAdapter(Context context, ArrayList<String> contacts, ContactClickListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
    }

    public void updateList(ArrayList<String> list) {
        contacts = list;
        // Every row is rebound, because there is no record of which entries changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The entry is captured per row, so each click handler splits the string it was bound
        // with.
        final String entry = contacts.get(position);
        holder.text.setText(entry);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last dash is used, so "Home-Office-555" gives number "555" and name
                // "Home-Office". With no dash, dash is -1: the whole entry becomes the number, and
                // Math.max keeps the name as an empty substring.
                int dash = entry.lastIndexOf('-');
                listener.onContactSelected(entry.substring(dash + 1), entry.substring(0, Math.max(dash, 0)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * The text view is looked up once per holder, using the text1 id of simple_list_item_1.
         */
        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
        }
    }
}
