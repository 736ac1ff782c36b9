/*
 * Drives one XJClient as a host app would. It points Constants at a local server, initialises the
 * SDK, registers the three listeners, then starts locating and walks the simulated phone through
 * the moves. After that it starts navigation, walks again, and asks once for all users' locations,
 * waiting for the reply before it stops. Robolectric's main looper is paused, so each step that
 * expects callbacks idles it by hand. The system properties server, target, app, map and moves
 * override the defaults.
 */
package com.alveno.location.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alveno.location.xunjimap.XJClient;
import com.alveno.location.xunjimap.XJLocationSDK;
import com.alveno.location.xunjimap.utils.Constants;
import com.google.gson.Gson;
import com.sails.engine.SAILS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A host app's part, with Robolectric as the host and the SAILS stand-in's simulated phone. Not
 * part of the test run; it prints what comes back. See README for the command and its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Moves are separated by semicolons, and each is floor,latitude,longitude. The default visits
     * two points on floor 1, then one on floor 2.
     */
    private final String[] moves = System.getProperty("moves", "1,25.0001,121.0001;1,25.0004,121.0006;2,25.0004,121.0002").split(";");
    private XJClient client;

    @Test
    public void run() {
        String server = System.getProperty("server", "http://127.0.0.1:1337");
        String target = System.getProperty("target", "Pharmacy");
        // These are set before init, because init hands PARSE_SERVER_URL to Parse.
        Constants.PARSE_SERVER_URL = server + "/parse/";
        Constants.USER_LOCATION_API = server + "/user/UserLocation";
        Context context = RuntimeEnvironment.getApplication();
        XJLocationSDK.init(context, System.getProperty("app", "demoApp001"));
        XJLocationSDK.setUserId("example-user");
        client = new XJClient(context, System.getProperty("map", "H001"));
        client.registerLocationListener(location -> System.out.println("location: " + new Gson().toJson(location)));
        client.registerUserToTargetLocationListener(target, (distance, text) -> System.out.println("to " + target + ": " + text));
        // A one-element array, so the listener lambda can change a flag that the wait below reads.
        boolean[] replied = {false};
        client.registerUserAllLocationDataListener(data -> {
            replied[0] = true;
            System.out.println("all users: " + data);
        });

        client.start();
        walk();
        System.out.println("navigating to " + target);
        client.startNavigation();
        walk();
        client.getUserAllLocationData(server + "/user/AllUserLocation", 60000, null);
        // waitFor stops after 500 rounds of about 20 ms each without failing, so stop and the last
        // print run even if no reply came.
        waitFor(() -> replied[0]);
        client.stop();
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the engine has a fix at the first position, then moves through the others. */
    private void walk() {
        waitFor(() -> {
            moveTo(moves[0]);
            return client.isLocationFix();
        });
        for (String move : moves) {
            moveTo(move);
            // Runs main-looper tasks due within 1.1 s of simulated time, so tasks repeating about
            // once a second run at least once at each point.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            System.out.println("at " + move + ": isLocationFix " + client.isLocationFix()
                    + ", nearest region " + client.getNearestLocationRegion());
        }
    }

    /** move is "floor,latitude,longitude". */
    private static void moveTo(String move) {
        String[] position = move.split(",");
        // A move with fewer than three comma-separated parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric coordinate throws
        // NumberFormatException.
        SAILS.moveDevice(position[0], Double.parseDouble(position[1]), Double.parseDouble(position[2]));
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
