package com.alveno.location.xunjimap;

import android.content.Context;

import com.alveno.location.xunjimap.model.parse.App;
import com.alveno.location.xunjimap.model.parse.Project;
import com.alveno.location.xunjimap.model.parse.Punch;
import com.alveno.location.xunjimap.utils.Constants;
import com.parse.Parse;
import com.parse.ParseObject;

/**
 * The SDK's entry: call init once before making an XJClient.
 */
public class XJLocationSDK {
    public static Context context;
    public static App app;
    /** Also finds the projects marked isDebug. */
    public static boolean debug = false;
    /** True while the host shows a map; locations are not uploaded then. */
    public static boolean showMap = false;
    private static String userId;

    /**
     * Connects Parse with the Constants settings. appKey is the objectId of the host's App row.
     */
    public static void init(Context context, String appKey) {
        XJLocationSDK.context = context.getApplicationContext();
        ParseObject.registerSubclass(App.class);
        ParseObject.registerSubclass(Project.class);
        ParseObject.registerSubclass(Punch.class);
        Parse.initialize(new Parse.Configuration.Builder(XJLocationSDK.context)
                .applicationId(Constants.PARSE_APP_ID)
                .server(Constants.PARSE_SERVER_URL)
                .build());
        app = ParseObject.createWithoutData(App.class, appKey);
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        XJLocationSDK.userId = userId;
    }
}
