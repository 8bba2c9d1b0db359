/*
 * Both callbacks take a contact's number, then its name.
 */
package unnamed;

public interface ContactClickListener {
    void onContactClicked(String contactNumber, String contactName);

    void onContactSelected(String contactNumber, String contactName);
}
