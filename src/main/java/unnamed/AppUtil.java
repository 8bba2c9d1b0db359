package unnamed;

import android.content.Context;

import com.altetix.cedge.cedge.autologout1.MyApp1;

public class AppUtil {

    /** Registers the screen's context with the application, as RA does. */
    public static void setup(Context c) {
        ((MyApp1) c.getApplicationContext()).setActivityContext(c);
    }
}
