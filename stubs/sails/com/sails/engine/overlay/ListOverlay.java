// Stand-in for SAILS's overlay of map items: it holds the list and draws nothing.
package com.sails.engine.overlay;

import java.util.ArrayList;
import java.util.List;

public class ListOverlay {
    private final List<OverlayItem> overlayItems = new ArrayList<>();

    public List<OverlayItem> getOverlayItems() {
        return overlayItems;
    }
}
