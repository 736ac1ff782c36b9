// Stand-in for SAILS's screen density, set by the map view.
package com.sails.engine.overlay;

public class ScreenDensity {
    public static float density = 1;
}
