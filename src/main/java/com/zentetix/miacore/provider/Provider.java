package com.zentetix.miacore.provider;

import java.util.HashMap;

/**
 * Maps MIA cell names to layout resource ids.
 */
public class Provider {

    private final HashMap<String, Integer> values;

    public Provider(HashMap<String, Integer> values) {
        this.values = values;
    }

    public HashMap<String, Integer> getValues() {
        return values;
    }
}
