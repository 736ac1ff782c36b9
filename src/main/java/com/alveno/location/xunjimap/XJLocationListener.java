package com.alveno.location.xunjimap;

public interface XJLocationListener {
    /** location is null when no fix came within the call-back time-out. */
    void onReceiveLocation(XJLocation location);
}
