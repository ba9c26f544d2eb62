package com.xj.gamesir.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each connected gamepad, known by the hash of its input stream, the lowest free index from
 * 0, and frees it again on disconnect.
 */
public class GamesirIndex {

    private static final Map<Integer, Integer> indexes = new HashMap<>();

    public static synchronized int getGamapadIndex(int streamHash) {
        Integer index = indexes.get(streamHash);
        if (index == null) {
            index = 0;
            while (indexes.containsValue(index)) {
                index++;
            }
            indexes.put(streamHash, index);
        }
        return index;
    }

    public static synchronized void removeGamapadIndex(int streamHash) {
        indexes.remove(streamHash);
    }
}
