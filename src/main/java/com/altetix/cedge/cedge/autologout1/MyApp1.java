package com.altetix.cedge.cedge.autologout1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

/**
 * The application: keeps the screens' contexts (the activity context is the screen in front) and
 * the start-up issue list, and initialises Firebase (no content provider starts it here).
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
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                setActivityContext(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void registerContext(Context context) {
        this.appContext = context;
    }

    public void setActivityContext(Context context) {
        this.activityContext = context;
    }

    public Context getActivityContext() {
        return activityContext;
    }
}
