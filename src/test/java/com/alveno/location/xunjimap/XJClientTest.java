package com.alveno.location.xunjimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alveno.location.xunjimap.utils.Constants;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** Runs against the servers of stubs/server/start and the SAILS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XJClientTest {
    private static final String SERVER = "http://127.0.0.1:1337";
    /**
     * Locations in arrival order; a null entry is a report made without a fix within the time-out.
     */
    private final List<XJLocation> received = new ArrayList<>();
    private final List<XJClient> clients = new ArrayList<>();

    @Before
    public void setUp() {
        // Set before init, because init hands the Parse URL to Parse.
        Constants.PARSE_SERVER_URL = SERVER + "/parse/";
        Constants.USER_LOCATION_API = SERVER + "/user/UserLocation";
        XJLocationSDK.init(RuntimeEnvironment.getApplication(), "demoApp001");
        // debug and the user id are static and outlive a test, so they are reset here.
        // errorsAreToasted sets debug to true, and uploadedLocationsReachTheAllUsersListener sets
        // a user id.
        XJLocationSDK.debug = false;
        XJLocationSDK.setUserId(null);
    }

    @After
    public void tearDown() {
        for (XJClient client : clients) client.stop();
    }

    private XJClient client(String mapId) {
        XJClient client = new XJClient(RuntimeEnvironment.getApplication(), mapId);
        // A 10 s call-back time-out keeps null reports out of tests that wait for a fix;
        // reportsNullWithoutFixBeforeTimeOut lowers it to 2 s.
        client.setCallBackTimeOut(10000);
        client.registerLocationListener(received::add);
        clients.add(client);
        return client;
    }

    /** Starts locating and waits for the first location, in the lobby. */
    private XJClient locating(String mapId) {
        XJClient client = client(mapId);
        client.start();
        await(() -> {
            SAILS.moveDevice("1", 25.0001, 121.0001);
            return client.isLocationFix();
        });
        // One more move with 1.1 s of idling, so received ends with a location at the lobby point
        // before the client is returned.
        move("1", 25.0001, 121.0001);
        return client;
    }

    private XJLocation move(String floor, double latitude, double longitude) {
        SAILS.moveDevice(floor, latitude, longitude);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Gives the newest location, which may be one from before this move if none arrived since,
        // or null if nothing came yet.
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    private static void await(BooleanSupplier condition) {
        // Each round runs due main-looper tasks, checks the condition, then sleeps 20 ms for
        // background threads, until a 20 s deadline measured with nanoTime.
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    @SuppressWarnings("unchecked")
    private static <V> V field(XJClient client, String name) throws Exception {
        // Reflection on XJClient's private fields sails, sailsMapView and timerNav; renaming one
        // of them makes these tests throw NoSuchFieldException.
        Field field = XJClient.class.getDeclaredField(name);
        field.setAccessible(true);
        return (V) field.get(client);
    }

    private static void awaitToast(String text) {
        // A null latest toast never equals the text, so the wait goes on until the wanted toast
        // appears or the deadline passes.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void locatesThroughEachMove() {
        locating("H001");
        // The values checked below come from buildings.json and the server's project data: at
        // floor 1, 25.0001, 121.0001, the phone lies in the Lobby region only.
        XJLocation lobby = received.get(received.size() - 1);
        assertEquals("1", lobby.getFloor());
        assertEquals(25.0001, lobby.getLatitude(), 1e-9);
        assertEquals(121.0001, lobby.getLongitude(), 1e-9);
        assertEquals("一楼 大厅", lobby.getFloorDescription());
        assertEquals("示范医院", lobby.getBuildingName());
        assertEquals(Arrays.asList("Lobby"), lobby.getCurrentRegions());
        assertEquals("Lobby", lobby.getNearLocationRegion());
        assertTrue(lobby.isInThisMap());

        // Moving to floor 2 changes the description and regions with the floor.
        XJLocation clinic = move("2", 25.0004, 121.0002);
        assertEquals("二楼 门诊", clinic.getFloorDescription());
        assertEquals(Arrays.asList("Clinic"), clinic.getCurrentRegions());
        assertEquals("Clinic", clinic.getNearLocationRegion());
    }

    @Test
    public void uploadedLocationsReachTheAllUsersListener() {
        // A user id unique to each run, so the reply can be matched to this run's upload and not
        // to one from earlier runs.
        String userId = "u" + System.nanoTime();
        XJLocationSDK.setUserId(userId);
        XJClient client = locating("prjMain001");
        List<String> replies = new ArrayList<>();
        client.registerUserAllLocationDataListener(replies::add);
        client.getUserAllLocationData(SERVER + "/user/AllUserLocation", 500, "");
        // The reply is matched as a substring, so field order and number formatting must be
        // exactly what the client uploads.
        String uploaded = "{\"projectId\":\"prjMain001\",\"userId\":\"" + userId
                + "\",\"floor\":\"1\",\"latitude\":25.0001,\"longitude\":121.0001,\"regions\":[\"Lobby\"],\"near\":\"Lobby\"}";
        await(() -> replies.stream().anyMatch(reply -> reply.contains(uploaded)));
    }

    @Test
    public void reportsNullWithoutFixBeforeTimeOut() {
        XJClient client = client("H001");
        client.setCallBackTimeOut(2000);
        client.start();
        await(() -> {
            // Each round advances 100 ms of simulated time with no move, so the 2000 ms time-out
            // passes without any fix.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !received.isEmpty();
        });
        // Exactly one report is expected, and it is the null one.
        assertEquals(1, received.size());
        assertNull(received.get(0));
    }

    @Test
    public void stopEndsLocating() {
        XJClient client = locating("H001");
        int count = received.size();
        client.stop();
        move("1", 25.0001, 121.0006);
        move("1", 25.0001, 121.0006);
        assertEquals(count, received.size());
        assertFalse(client.isLocationFix());
    }

    @Test
    public void fixAndNearestRegionFollowTheUser() {
        XJClient client = locating("H001");
        assertTrue(client.isLocationFix());
        assertEquals("Lobby", client.getNearestLocationRegion());
        // At this point the nearest region is expected to change from Lobby to Pharmacy.
        move("1", 25.0004, 121.0006);
        assertEquals("Pharmacy", client.getNearestLocationRegion());
        // At this point the test expects no fix and an empty nearest region.
        move("1", 25.0004, 121.0009);
        assertFalse(client.isLocationFix());
        assertEquals("", client.getNearestLocationRegion());
    }

    @Test
    public void errorsAreToasted() {
        // With no app, the toast is checked at once, without waiting, so it must be shown during
        // start itself.
        XJLocationSDK.app = null;
        client("H001").start();
        assertEquals("定位SDK未初始化", ShadowToast.getTextOfLatestToast());
        // Init again to restore the app for the cases below.
        XJLocationSDK.init(RuntimeEnvironment.getApplication(), "demoApp001");
        for (String mapId : new String[] {"nope", "H003", "H004", "H005"}) {
            // The toast is reset before each map, because all four expect the same text and
            // awaitToast would otherwise match the one left by the previous map.
            ShadowToast.reset();
            client(mapId).start();
            awaitToast("没有权限读取该地图");
        }
        // No reset is needed here, because the expected text differs from the toast left by the
        // loop.
        client("H002").start();
        awaitToast("地图信息不完整");
        client("H006").start();
        await(() -> received.contains(null));
        // With debug on, H003, which was refused above, is expected to locate.
        XJLocationSDK.debug = true;
        locating("H003");
        assertEquals("1", received.get(received.size() - 1).getFloor());
    }

    @Test
    public void navigatesToTheTarget() throws Exception {
        XJClient client = client("H001");
        List<Integer> distances = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        client.registerUserToTargetLocationListener("Pharmacy", (distance, text) -> {
            distances.add(distance);
            texts.add(text);
        });
        client.startNavigation();
        // Starting navigation is expected not to start the locating engine at once; the moves
        // below are repeated until the first distance arrives.
        assertFalse(((SAILS) field(client, "sails")).isLocationEngineStarted());
        await(() -> {
            SAILS.moveDevice("1", 25.0001, 121.0000);
            return !distances.isEmpty();
        });
        move("1", 25.0001, 121.0003);
        int last = distances.size() - 1;
        // Moving from 121.0000 to 121.0003 should bring the phone nearer to Pharmacy without
        // reaching it. The list is printed if the check fails.
        assertTrue(distances.toString(), distances.get(last) < distances.get(0) && distances.get(last) > 0);
        // The expected text joins the distance with the walking time; IpsUtils gives 1 minute for
        // any distance up to 70 m.
        assertEquals("剩余" + distances.get(last) + "米，约1分钟", texts.get(last));
        SAILSMapView mapView = field(client, "sailsMapView");
        assertEquals(SAILSMapView.GENERAL, mapView.getMode());
        assertEquals(30f, mapView.getRotationAngle(), 0);

        // A move far from the route planned from the first point is expected to bring the
        // re-planning toast.
        move("1", 25.0004, 121.0002);
        awaitToast("路径重新规划");
        client.stop();
        Timer timer = field(client, "timerNav");
        // A cancelled timer refuses any task, before looking at it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(null, 0));

        XJClient lost = client("H001");
        List<Integer> none = new ArrayList<>();
        lost.registerUserToTargetLocationListener("Nowhere", (distance, text) -> none.add(distance));
        lost.startNavigation();
        await(() -> {
            SAILS.moveDevice("1", 25.0001, 121.0001);
            return lost.isLocationFix();
        });
        move("1", 25.0001, 121.0002);
        assertTrue(none.isEmpty());
    }
}
