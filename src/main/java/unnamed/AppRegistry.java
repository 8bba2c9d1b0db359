package unnamed;

import android.content.Context;

/** Holds the app's registered AppUtils controller. */
public class AppRegistry {

    private static AppUtils controller;

    public static void register(Context c, AppUtils appController) {
        controller = appController;
    }
}
