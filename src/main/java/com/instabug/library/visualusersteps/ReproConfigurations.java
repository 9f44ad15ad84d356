/*
 * A read-only snapshot of a mode map.
 */
package com.instabug.library.visualusersteps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The repro-steps mode of each feature, as the backend last sent them. */
public class ReproConfigurations {

    private final Map<Integer, Integer> modesMap;

    public ReproConfigurations(Map<Integer, Integer> modesMap) {
        // Copied and then wrapped read-only: later changes to the caller's map don't show here,
        // and the map that getModesMap returns can't be changed.
        this.modesMap = Collections.unmodifiableMap(new HashMap<>(modesMap));
    }

    public Map<Integer, Integer> getModesMap() {
        return modesMap;
    }
}
