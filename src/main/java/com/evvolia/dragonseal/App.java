/*
 * Initializes the Parse SDK with the app ID and client key before the app's activities, services
 * or receivers are created.
 */
package com.evvolia.dragonseal;

import android.app.Application;

import com.parse.Parse;

public class App extends Application {

    private static final String parseAppID =  "YOUR_PARSE_APP_ID";
    private static final String parseClientKey = "YOUR_PARSE_CLIENT_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(this, parseAppID, parseClientKey);
    }
}
