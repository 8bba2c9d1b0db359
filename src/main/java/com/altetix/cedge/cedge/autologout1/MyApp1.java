package com.altetix.cedge.cedge.autologout1;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

/**
 * The application: keeps the screens' contexts and the start-up issue list, and initialises
 * Firebase (no content provider starts it here).
 */
public class MyApp1 extends Application {

    /** Security issues found at start-up; SS runs the update check only while it is empty. */
    public static ArrayList<String> issueList = new ArrayList<>();

    private Context appContext;
    private Context activityContext;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    public void registerContext(Context context) {
        this.appContext = context;
    }

    public void setActivityContext(Context context) {
        this.activityContext = context;
    }
}
