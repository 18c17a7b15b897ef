/*
 * Keeps the open item ids and a two-way map between ids and bound rows, and on bind it opens or
 * closes the row without animation to match its id before listening to it again. The library also
 * offers lockSwipe and unlockSwipe, which this stub does not have.
 */
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout): remembers
 * by item id which rows are open, so a recycled SwipeRevealLayout shows the state of the item it
 * is bound to; with setOpenOnlyOne(true), opening one row closes the others.
 */
public class ViewBinderHelper {

    private static final String BUNDLE_KEY = "ViewBinderHelper_open_ids";

    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layoutById = new HashMap<>();
    private final Map<SwipeRevealLayout, String> idByLayout = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(final SwipeRevealLayout layout, final String id) {
        String oldId = idByLayout.remove(layout);
        if (oldId != null && layoutById.get(oldId) == layout) {
            layoutById.remove(oldId);
        }
        SwipeRevealLayout oldLayout = layoutById.put(id, layout);
        if (oldLayout != null && oldLayout != layout) {
            idByLayout.remove(oldLayout);
        }
        idByLayout.put(layout, id);

        layout.setStateListener(null);
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onOpened(SwipeRevealLayout l) {
                String openedId = idByLayout.get(l);
                if (openedId == null) {
                    return;
                }
                if (openOnlyOne) {
                    for (String other : new ArrayList<>(openIds)) {
                        SwipeRevealLayout otherLayout = layoutById.get(other);
                        openIds.remove(other);
                        if (otherLayout != null && otherLayout != l) {
                            otherLayout.close(true);
                        }
                    }
                }
                openIds.add(openedId);
            }

            @Override
            public void onClosed(SwipeRevealLayout l) {
                String closedId = idByLayout.get(l);
                if (closedId != null) {
                    openIds.remove(closedId);
                }
            }
        });
    }

    public void saveStates(Bundle outState) {
        if (outState != null) {
            outState.putStringArrayList(BUNDLE_KEY, new ArrayList<>(openIds));
        }
    }

    public void restoreStates(Bundle inState) {
        if (inState == null || !inState.containsKey(BUNDLE_KEY)) {
            return;
        }
        openIds.clear();
        openIds.addAll(inState.getStringArrayList(BUNDLE_KEY));
    }
}
