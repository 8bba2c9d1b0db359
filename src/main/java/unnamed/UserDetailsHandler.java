package unnamed;

import android.content.Context;

/**
 * Keeps the user details that the server's getUserDetails answered, in the app's
 * "UserDetails" preferences.
 */
public class UserDetailsHandler {
    public void save(String userDetails, Context context) {
        context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit()
                .putString("userDetails", userDetails).apply();
    }
}
