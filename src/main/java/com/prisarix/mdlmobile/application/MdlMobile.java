package com.prisarix.mdlmobile.application;

import android.app.Application;
import android.content.Context;

/**
 * The Application. Keeps the application context for the singletons (Repo, DBHelper,
 * AccountHelper, ApiHelper) that are built without one.
 */
public class MdlMobile extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
