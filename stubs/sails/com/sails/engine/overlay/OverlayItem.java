// Stand-in for SAILS's map overlay item.
package com.sails.engine.overlay;

public class OverlayItem {
}
