package com.alveno.location.xunjimap;

public interface UserToTargetLocationListener {
    /** distance in metres to the navigation's target, text the same with the walking time. */
    void onUserToTargetDistance(int distance, String text);
}
