package com.alveno.location.uploadlocation;

public interface UserAllBackgroundDataListener {
    /** data is the server's reply: the latest locations of all users, as JSON. */
    void onReceiveUserAllLocationData(String data);
}
