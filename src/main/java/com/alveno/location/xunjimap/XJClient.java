/*
 * Wraps a SAILS indoor-positioning engine and map view for one map, reporting the user's position
 * and optionally guiding them to a target region. start() either loads the map's project through a
 * Parse query (loadCloudBuilding) or posts MSG_START_ENGINE directly. Once the engine has a fix,
 * its listener posts MSG_SEND_LOCATION; sendLocation builds an XJLocation, uploads it as JSON at
 * most once per second and hands it to the registered listener. A MSG_LOCATION_WAIT timeout
 * reports null if no fix arrives within TIME_OUT. Every engine start and location delivery runs
 * through the MessageHandler queue, which stop() empties.
 */
package com.alveno.location.xunjimap;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alveno.location.R;
import com.alveno.location.uploadlocation.UserAllBackgroundDataListener;
import com.alveno.location.uploadlocation.UploadUserLocationHelper;
import com.alveno.location.xunjimap.model.parse.App;
import com.alveno.location.xunjimap.model.parse.Project;
import com.alveno.location.xunjimap.model.parse.Punch;
import com.alveno.location.xunjimap.utils.CallBackUtil;
import com.alveno.location.xunjimap.utils.Constants;
import com.alveno.location.xunjimap.utils.DensityUtils;
import com.alveno.location.xunjimap.utils.IpsUtils;
import com.alveno.location.xunjimap.utils.L;
import com.alveno.location.xunjimap.utils.OkhttpUtil;
import com.alveno.location.xunjimap.utils.T;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.sails.engine.LocationRegion;
import com.sails.engine.MarkerManager;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.SwitchFloorInfo;
import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.overlay.ListOverlay;
import com.sails.engine.overlay.OverlayItem;
import com.sails.engine.overlay.ScreenDensity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class XJClient {
    private SAILS sails;
    private String mapId;
    private String userId;
    private SAILSMapView sailsMapView;
    private PathRoutingManager pathRoutingManager;
    private List<SAILS.GeoNode> navGeoNodes;
    /**
     * Set by registerUserToTargetLocationListener and passed to setTargetRegion on the next
     * startNavigation; it stays null until a listener is registered.
     */
    private String targetId = null;
    private NavigationHandler navigationHandler;
    /**
     * Wall-clock milliseconds of the last upload that passed the one-second throttle in
     * updateLocation.
     */
    private long lastLocationFixTime = 0;

    /**
     * Message codes handled by MessageHandler: engine start, no-fix timeout, and delayed location
     * delivery.
     */
    private static final int MSG_START_ENGINE = 0;
    private static final int MSG_LOCATION_WAIT = 1;
    private static final int MSG_SEND_LOCATION = 2;
    /**
     * Static, so setCallBackTimeOut changes the timeout in milliseconds for every XJClient
     * instance, not just this one.
     */
    private static int TIME_OUT = 10000;
    /**
     * Null until loadCloudBuilding matches mapId, and reset to null when the building fails to
     * load; start() and startNavigation() use this to decide whether to load first.
     */
    private Project project;
    private App app;

    private ListOverlay listOverlay;
    private List<OverlayItem> overlayItems;
    private MarkerManager markerManager;

    /**
     * CACHE_THEN_NETWORK can invoke the query callback twice, once from cache and once from
     * network; this flag lets only the first successful result configure the engine.
     */
    private boolean isFirstQueryMap = true;
    /**
     * Makes the GPS floor map load only on the first fix after loading.
     */
    private boolean isFirstLocationFix = true;
    /**
     * True between startLocation and stopLocation; fixes are forwarded only while it is set.
     */
    private boolean isLocationing = false;

    private Timer timerNav;
    /**
     * Seconds counted by NavTimerTask since the last startNavTimerTask.
     */
    private long countTime;
    private int currentDistance;
    private int navMode;
    /**
     * Volatile because NavTimerTask reads it on the Timer thread while routing callbacks write it.
     */
    private volatile int navStatus;
    private boolean isRouteSuccess;
    /**
     * Set when startNavigation runs without a project, so MSG_START_ENGINE resumes navigation
     * after the load.
     */
    private boolean isNavPending;

    private Context context;
    private MessageHandler handler;

    private XJLocationListener xjLocationListener;
    /**
     * Static, so the last registration from any instance replaces the listener for all of them.
     */
    public static UserAllBackgroundDataListener userAllBackgroundDataListener;
    private UserToTargetLocationListener userToTargetLocationListener;


    /**
     * Without a userId, uploadPunch omits the userId field; updateLocation reads the SDK-wide user
     * id instead.
     */
    public XJClient(Context context, String mapId) {
        this.mapId = mapId;
        this.context = context;
        handler = new MessageHandler();
        sails = new SAILS(context);
        sails.setServerURL("https://c.mapservice.example");
        sailsMapView = new SAILSMapView(context);
        sailsMapView.setSAILSEngine(sails);

    }

    public XJClient(Context context, String mapId, String userId) {
        this.userId = userId;
        this.mapId = mapId;
        this.context = context;
        handler = new MessageHandler();
        sails = new SAILS(context);
        sails.setServerURL("https://c.mapservice.example");
        sailsMapView = new SAILSMapView(context);
        sailsMapView.setSAILSEngine(sails);
    }

    /**
     * Queries the visible projects of XJLocationSDK.app and picks the one matching mapId. It then
     * installs the engine's location listener and loads the building; the result is reported back
     * through the handler as MSG_START_ENGINE or MSG_LOCATION_WAIT.
     */
    private void loadCloudBuilding() {
        isFirstQueryMap = true;
        App app = XJLocationSDK.app;
        if (app == null) {
            T.showShort(R.string.ips_location_init_ipsmap_fail);
            return;
        }
        this.app = app;
        ParseQuery<Project> query = app.getProjects().getQuery();
        query.whereEqualTo("visible", true);
        // Outside debug mode, projects marked as debug are excluded from the query.
        if (!XJLocationSDK.debug) query.whereEqualTo("isDebug", false);
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        query.findInBackground((list, e) -> {
            if (e != null) {
                e.printStackTrace();
                // 缓存未命中不提示
                if (e.getCode() != ParseException.CACHE_MISS && isFirstQueryMap) {
                    T.showShort(R.string.ips_location_no_permission_read_this_map);
                }
                return;
            }
            if (isFirstQueryMap) {
                isFirstQueryMap = false;
                for (int i = 0; i < list.size(); i++) {
                    Project project = list.get(i);
                    // try objectId & hospitalId
                    if (project.getObjectId().equals(mapId) || project.getHospitalId().equals(mapId)) {
                        mapId = project.getObjectId();
                        this.project = project;
                        break;
                    }
                }
                if (project == null) {
                    T.showShort(R.string.ips_location_no_permission_read_this_map);
                    return;
                }
                // A project missing its buildingId or token cannot load a building, so nothing
                // further is set up.
                if (project.getBuildingId().isEmpty() || project.getToken().isEmpty()) {
                    T.showShort(R.string.ips_lcoation_info_lack);
                    return;
                }
            } else {
                // The second callback, from the network after the cache, does nothing once the
                // first result has configured everything.
                return;
            }
            sails.setOnLocationChangeEventListener(() -> {
                if (sails.isLocationFix()) {
                    if (isLocationing) {
                        // The location is read 500 ms later on the handler, and the pending no-fix
                        // timeout is cancelled because a fix has arrived.
                        handler.sendEmptyMessageDelayed(MSG_SEND_LOCATION, 500);
                        if (handler.hasMessages(MSG_LOCATION_WAIT)) {
                            handler.removeMessages(MSG_LOCATION_WAIT);
                        }
                        if (isFirstLocationFix) {
                            isFirstLocationFix = false;
                            sailsMapView.loadFloorMap(project.getGpsFloorlayer() + "");
                        }
                    }
                }
            });
            sails.loadCloudBuilding(project.getToken(), project.getBuildingId(), new SAILS.OnFinishCallback() {
                @Override
                public void onFailed(final String message) {
                    // Not loaded: a later start() loads it again, and the listener gets null now.
                    project = null;
                    // Reported as a wait message, so a registered listener gets
                    // onReceiveLocation(null) if the engine has no fix.
                    handler.sendEmptyMessage(MSG_LOCATION_WAIT);
                }

                @Override
                public void onSuccess(String s) {
                    handler.sendEmptyMessage(MSG_START_ENGINE);
                }
            });
        });
    }

    /**
     * Requires a loaded project, because the GPS floor layer and thresholds come from it. It
     * re-arms the timeout after removing any earlier one, so only one MSG_LOCATION_WAIT is
     * pending.
     */
    private void startLocation() {
        if (null != sails) {
            sails.setGPSFloorLayer(project.getGpsFloorlayer() + "");
            sails.setGPSThresholdParameter(project.getInToOut(), project.getOutToIn(), project.getPowerThreshold());
            sails.setEnvironmentIsHighBeaconDensity(true);
            sails.setMode(2080);
            sails.startLocatingEngine();
            isLocationing = true;
            handler.removeMessages(MSG_LOCATION_WAIT);
            handler.sendEmptyMessageDelayed(MSG_LOCATION_WAIT, TIME_OUT);
        }
    }

    /**
     * isLocationing is cleared only when the engine had actually started.
     */
    private void stopLocation() {
        if (null != sails) {
            if (sails.isLocationEngineStarted()) {
                isLocationing = false;
                sails.stopLocatingEngine();
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates XJClient,
     * so all messages run on that thread.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_ENGINE:
                    startLocation();
                    // Resumes a navigation requested before the project had loaded.
                    if (isNavPending) startNavigation();
                    break;
                case MSG_LOCATION_WAIT:
                    if (null != xjLocationListener) {
                        // The null report is skipped if a fix arrived after the timeout was armed.
                        if (!sails.isLocationFix()) {
                            xjLocationListener.onReceiveLocation(null);
                        }
                    }
                    break;
                case MSG_SEND_LOCATION:
                    sendLocation();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取距离最近的可用区域，不在建筑物内时返回空字符串
     */
    private String getNearestLocationRegionFromAll() {
        String nearestLocationRegion = "";
        ArrayList<LocationRegion> locationRegions = getAllRegionList();
        if (sails.isInThisBuilding() && null != locationRegions) {
            List<LocationRegion> locationRegionList = sails.sortLocationRegionsByPathLength(locationRegions);
            if (null != locationRegionList && locationRegionList.size() > 0) {
                nearestLocationRegion = locationRegionList.get(0).label;
            }
        }
        return nearestLocationRegion;
    }

    /**
     * 获取地图上所有可用区域（排除 freedom、boundary、lock 类型）
     */
    private ArrayList<LocationRegion> getAllRegionList() {
        ArrayList<LocationRegion> locationRegionList = new ArrayList<>();
        List<String> strFloors = sails.getFloorNameList();
        if (null != strFloors) {
            for (String floor : strFloors) {
                List<LocationRegion> locationRegions = sails.getLocationRegionList(floor);
                if (null != locationRegions) {
                    for (LocationRegion locationRegion : locationRegions) {
                        String type = locationRegion.type;
                        if (type != null && (type.equals("freedom") || type.equals("boundary") || type.equals("lock"))) {
                            // 跳过自由、边界、门禁区域
                        } else {
                            locationRegionList.add(locationRegion);
                        }

                    }
                }
            }
        }
        return locationRegionList;
    }

    /**
     * Runs on the Timer thread once per second and cancels its own timer when navStatus becomes 6
     * or 0.
     */
    private class NavTimerTask extends TimerTask {

        @Override
        public void run() {
            countTime++;
            if (navStatus == 6
                    || navStatus == 0) {
                timerNav.cancel();
            }

        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, so any old one is cancelled and a new one created;
     * the first tick comes after one second.
     */
    private void startNavTimerTask() {
        countTime = 0;
        if (timerNav != null) timerNav.cancel();
        timerNav = new Timer();
        timerNav.schedule(new NavTimerTask(), 1000, 1000);
    }

    private void showPathRoute() {
        // overlayItems is assigned in initRoutingManager, which must run first.
        overlayItems.clear();
        sails.clearRouteCache();// 清除之前路径的缓存
        pathRoutingManager.enableHandler();
    }

    /**
     * Called on each startNavigation, so paints, overlay list and routing listener are set up
     * again each time. The route is drawn with a blue line of 8 density units over a white stroke
     * of 13 units.
     */
    private void initRoutingManager() {
        pathRoutingManager = sailsMapView.getRoutingManager();
        pathRoutingManager.getPathPaint().setColor(0xff4990e2);
        pathRoutingManager.getPathPaint().setStyle(Paint.Style.STROKE);
        pathRoutingManager.getPathPaint().setAlpha(255);
        pathRoutingManager.getPathPaint().setStrokeWidth(8 * ScreenDensity.density);
        pathRoutingManager.getPathPaint().setStrokeJoin(Paint.Join.ROUND);
        pathRoutingManager.getPathPaint().setStrokeCap(Paint.Cap.ROUND);
        pathRoutingManager.getPathPaint().setFilterBitmap(true);
        pathRoutingManager.getPathPaint().setAntiAlias(true);

        // 0xffffff has alpha 0, but the setAlpha(200) that follows overrides it, leaving a partly
        // opaque white outline.
        pathRoutingManager.getPathStrokePaint().setColor(0xffffff);
        pathRoutingManager.getPathStrokePaint().setStyle(Paint.Style.STROKE);
        pathRoutingManager.getPathStrokePaint().setAlpha(200);
        pathRoutingManager.getPathStrokePaint().setStrokeWidth(13 * ScreenDensity.density);
        pathRoutingManager.getPathStrokePaint().setStrokeJoin(Paint.Join.ROUND);
        pathRoutingManager.getPathStrokePaint().setStrokeCap(Paint.Cap.ROUND);
        pathRoutingManager.getPathStrokePaint().setFilterBitmap(true);
        pathRoutingManager.getPathStrokePaint().setAntiAlias(true);
        pathRoutingManager.setRouteMode(6);
        pathRoutingManager.locationRegionCrossable(true);
        markerManager = sailsMapView.getMarkerManager();
        listOverlay = new ListOverlay();

        overlayItems= listOverlay.getOverlayItems();
        pathRoutingManager.setOnRoutingUpdateListener(new PathRoutingManager.OnRoutingUpdateListener() {
            @Override
            public void onArrived(LocationRegion locationRegion) {

            }

            @Override
            public void onSwitchFloorInfoRefresh(List<SwitchFloorInfo> switchFloorInfos, int currentSwitchPathIndex) {

            }

            @Override
            public void onReachNearestTransferDistanceRefresh(int distanceToNearestSwitchLocationRegion, int nearestSwitchLocationRegionHasTransferSize) {

            }

            @Override
            public void onTotalDistanceRefresh(int distance) {
                // Distances are stored only while navStatus is 4 or 5, and values above 10000 are
                // dropped. Only status 4 reports text: for a distance of 120 the text is
                // ipsmap_left + "120" + ipsmap_left2 followed by IpsUtils.getDistanceTime(120).
                if (navStatus == 4 ||
                        navStatus == 5) {
                    currentDistance = distance;
                    if (currentDistance > 10000) return;
                    if (navStatus == 4) {

                        String distanceText = context.getString(R.string.ipsmap_left) + distance + context.getString(R.string.ipsmap_left2) + IpsUtils.getDistanceTime(distance);
                        L.e("ddddd", "stance" + distanceText);
                        if (userToTargetLocationListener != null) {
                            userToTargetLocationListener.onUserToTargetDistance(distance, distanceText);
                        }

                    }
                }
            }

            @Override
            public void onRouteFail() {
                isRouteSuccess = false;
            }

            @Override
            public void onRouteSuccess() {
                isRouteSuccess = true;
                // Delayed by 100 ms. The map is fitted to the current floor's path with a left
                // margin of screen width minus 160 dp, rotated to the project angle, and any
                // previous NavigationHandler is stopped before a new one follows the full path.
                new Handler().postDelayed(() -> {

                    sailsMapView.setMode(SAILSMapView.GENERAL);
                    int leftMargin = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 160);
                    sailsMapView.autoSetMapZoomAndView(pathRoutingManager.getCurrentFloorRoutingPathNodes(),
                            leftMargin);
                    sailsMapView.setAnimatingToRotationAngle((float) project.getAngle());
                    if (navigationHandler != null) {
                        navigationHandler.stop();
                    }
                    //实时导航
                    List<SAILS.GeoNode> navGeoNodes = pathRoutingManager.getCurrentAllPathNodes();
                    if (navGeoNodes == null)
                        return;
                    // A path of 10000 nodes or more is not followed; navStatus 0 makes
                    // NavTimerTask cancel the timer on its next tick.
                    if (navGeoNodes.size() < 10000) {
                        navigationHandler = new NavigationHandler(sails, navGeoNodes);
                    } else {
                        T.showShort(context.getString(R.string.ipsmap_loction_error2));
                        navStatus = 0;
                    }

                }, 100);
            }

            @Override
            public void onPathDrawFinish() {

            }

            @Override
            public void onPathRearranged() {
                // startNavigation always sets navMode to 1, so a rearranged path re-enables
                // routing and shows the notice.
                if (navMode != 0) {
                    pathRoutingManager.enableHandler();
                    T.showShort("路径重新规划");
                }
            }
        });

    }

    /**
     * Saves a Punch Parse object with floor, coordinates, optional region and userId, project, app
     * and app name. It only does so when isDefaultBase is true and both project and app are
     * loaded; the save result is only logged.
     */
    private void uploadPunch(String locViewBase, boolean isDefaultBase) {
        if (!isDefaultBase) return;
        if (project == null || app == null) return;

        Punch punch = new Punch();
        punch.put("floor", sails.getFloor());
        if (!TextUtils.isEmpty(locViewBase))
            punch.put("locationRegion", locViewBase);
        punch.put("lonlat", new ParseGeoPoint(sails.getLatitude(), sails.getLongitude()));
        if (userId != null)
            punch.put("userId", userId);
        punch.put("project", project);
        punch.put("app", app);
        punch.put("appName", Constants.getAppName(XJLocationSDK.context));
        punch.saveInBackground(e -> {
            if (null != e) {
                L.e(context.getString(R.string.ipsmap_update_car_fail), e.getCause() + "  " + e.getMessage());
            } else {
                L.e("eeee", context.getString(R.string.ipsmap_update_car_sucess));
            }
        });

    }
    /**
     * Runs on the handler 500 ms after a fix. It builds an XJLocation from the engine's current
     * floor, coordinates, regions and nearest region, uploads it, and then hands it to the
     * listener.
     */
    private void sendLocation() {
        double latitude = sails.getLatitude();
        double longitude = sails.getLongitude();
        // The casts truncate, so for example latitude 0.4 and longitude -0.7 both become 0 and the
        // reading is treated as having no position.
        if ((int) latitude == 0 && (int) longitude == 0) {
            return;
        }

        XJLocation location = new XJLocation();
        location.setFloor(sails.getFloor());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setFloorDescription(sails.getFloorDescription(sails.getFloor()));
        location.setInThisMap(sailsMapView.isInMap(new GeoPoint(sails.getLatitude(), sails.getLongitude())));
        location.setBuildingName(sails.getBuildingName());
        List<LocationRegion> locationRegions = sails.getCurrentInRegions();
        List<String> regions = new ArrayList<>();
        if (locationRegions != null && locationRegions.size() > 0) {
            for (LocationRegion locationRegion : locationRegions) {
                regions.add(locationRegion.label);
            }
        }
        location.setCurrentRegions(regions);
        location.setNearLocationRegion(getNearestLocationRegion());

        updateLocation(location);
        if (null != xjLocationListener) {
            xjLocationListener.onReceiveLocation(location);
        }
    }

    /**
     * Posts the location as JSON to Constants.USER_LOCATION_API. It is throttled to one request
     * per second and skipped without a map id or user id, outside the map, while the SDK shows the
     * map, or at zero coordinates.
     */
    private void updateLocation(XJLocation location) {
        // 每秒请求一次
        if (System.currentTimeMillis() - lastLocationFixTime < 1000) return;
        // The timestamp is updated before the other checks, so a rejected location still starts a
        // new one-second window.
        lastLocationFixTime = System.currentTimeMillis();

        // Uses the SDK-wide user id rather than the userId given to the constructor.
        String userId = XJLocationSDK.getUserId();

        if (TextUtils.isEmpty(mapId)) {
            L.e(XJClient.class.getSimpleName(), "未设置mapId");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            L.e(XJClient.class.getSimpleName(), "未设置userId");
            return;
        }
        if (!location.isInThisMap()) {
            L.e(XJClient.class.getSimpleName(), "不在地图内");
            return;
        }
        if (XJLocationSDK.showMap){
            L.e(XJClient.class.getSimpleName(), "正在显示地图，不需要上传");
            return;

        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if ((int) latitude == 0 && (int) longitude == 0) {
            return;
        }

        // LinkedHashMap keeps the keys in insertion order in the JSON. getNearestLocationRegion
        // never returns null, so "near" is always sent, possibly as an empty string.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("projectId", mapId);
        params.put("userId", userId);
        params.put("floor", location.getFloor());
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        if (location.getCurrentRegions() != null && location.getCurrentRegions().size() > 0) {
            params.put("regions", location.getCurrentRegions());
        }
        if (location.getNearLocationRegion() != null) {
            params.put("near", location.getNearLocationRegion());
        }
        OkhttpUtil.okHttpPostJson(Constants.USER_LOCATION_API, new Gson().toJson(params), new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                L.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Object response) {
                L.e("onResponse", "upload success");
            }

            // Returning null here means onResponse receives null; the response body is not read.
            @Override
            public Object onParseResponse(Call call, Response response) {
                return null;
            }
        });
    }


    /**
     * Applies only to timeouts armed after the call, since pending messages keep their delay.
     */
    public void setCallBackTimeOut(int callBackTimeOut) {
        TIME_OUT = callBackTimeOut;
    }


    public void registerLocationListener(XJLocationListener listener) {
        this.xjLocationListener = listener;
    }

    public void registerUserAllLocationDataListener(UserAllBackgroundDataListener listener) {
        XJClient.userAllBackgroundDataListener = listener;
    }

    public void registerUserToTargetLocationListener(String targetId, UserToTargetLocationListener listener) {
        this.targetId = targetId;
        this.userToTargetLocationListener = listener;
    }


    /**
     * True only when the engine has a fix and that point lies inside the map view's area.
     */
    public boolean isLocationFix() {
        if (sails != null && sails.isLocationFix()) {
            // 判断在地图内
            GeoPoint geoPoint = new GeoPoint(sails.getLatitude(), sails.getLongitude());
            return sailsMapView.isInMap(geoPoint);
        } else {
            return false;
        }
    }


    /**
     * navMode is set to 1 before the switch, so the switch always takes case 1. The map then
     * follows location and phone heading inside the building and falls back to the general mode
     * outside it.
     */
    private void updateNavMode() {
        navMode = 1;
        if (sails == null || sailsMapView == null)
            return;

        switch (navMode) {
            case 0:
                sails.setMode(10240);
                break;
            case 1:
                sails.setMode(2080);
                break;
            case 2:
                sails.setMode(2050);
                break;
            default:
                break;
        }
        sailsMapView.setLocatorMarkerVisible(true);

        if (sails.isInThisBuilding()) {
            sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);
        } else {
            sailsMapView.setMode(SAILSMapView.GENERAL);
        }
    }


    /**
     * startLocation also arms the no-fix timeout, so the listener may receive null if no fix
     * comes.
     */
    private void initNavigation() {
        if (!sails.isLocationEngineStarted()) startLocation();

    }

    public void startNavigation() {
        // loadCloudBuilding is asynchronous, so a client without a project only loads it here; the
        // handler calls this again once the building has loaded and the engine has started.
        isNavPending = project == null;
        if (isNavPending) {
            loadCloudBuilding();
            return;
        }
        // From here on a project is loaded; navStatus 4 enables distance reports to
        // UserToTargetLocationListener, and the timer counts the navigation time.
        initRoutingManager();
        pathRoutingManager.setTargetRegion(targetId);
        showPathRoute();
        navMode = 1;
        navStatus = 4;
        updateNavMode();
        initNavigation();
        startNavTimerTask();
    }

    /*更新设置后台收集用户数据设置*/
    public void getUserAllLocationData(String api, int interval, String customer) {
        if (TextUtils.isEmpty(customer))
            customer = "YOUR_CUSTOMER_ID";
        UploadUserLocationHelper uploadUserLocationHelper = new UploadUserLocationHelper(api);
        uploadUserLocationHelper.setInterval(interval);
        uploadUserLocationHelper.start(customer, IpsUtils.getDeviceID());
    }

    /**
     * 开始定位，尚未加载项目时先加载建筑数据
     */
    public void start() {
        // A pending timeout or delayed send means a locate cycle is already running, so a second
        // start() right after the first returns here.
        if (handler.hasMessages(MSG_LOCATION_WAIT) || handler.hasMessages(MSG_SEND_LOCATION)) {
            return;
        }
        // A navigation that stop() paused counts its time again.
        if (!sails.isLocationEngineStarted() && navStatus != 6 && navStatus != 0) startNavTimerTask();
        // Without a project the building is loaded, and the engine starts once that load succeeds.
        // Once a project is loaded, calls start it directly.
        if (sails == null || project == null) {
            loadCloudBuilding();
        } else {
            // The timeout is armed before the start message; startLocation then removes and
            // re-arms it, leaving one pending timeout.
            handler.sendEmptyMessageDelayed(MSG_LOCATION_WAIT, TIME_OUT);
            handler.sendEmptyMessage(MSG_START_ENGINE);
        }
    }

    /**
     * 停止定位并清除待处理的消息
     */
    public void stop() {
        // Clearing the queue drops any pending start, timeout or send, so no stale null location
        // or upload fires after stop; the navigation timer stops too.
        stopLocation();
        if (timerNav != null) timerNav.cancel();
        handler.removeMessages(MSG_START_ENGINE);
        handler.removeMessages(MSG_LOCATION_WAIT);
        handler.removeMessages(MSG_SEND_LOCATION);
    }

    /**
     * 获取当前所在区域；若不在可用区域内，则取距离最近的可用区域
     */
    public String getNearestLocationRegion() {
        String nearestLocationRegion = "";
        List<LocationRegion> locationRegionList = sails.getCurrentInRegions();

        if (null != locationRegionList && locationRegionList.size() > 0) {
            String type = locationRegionList.get(0).type;
            if (type != null && (type.equals("freedom") || type.equals("boundary") || type.equals("lock"))) {
                nearestLocationRegion = getNearestLocationRegionFromAll();
            } else {
                nearestLocationRegion = locationRegionList.get(0).label;
            }
        } else {
            nearestLocationRegion = getNearestLocationRegionFromAll();
        }
        return nearestLocationRegion;
    }

}
