// Stand-in for Segment's analytics client: the properties of an event.
package com.segment.analytics;

import java.util.LinkedHashMap;

public class Properties extends LinkedHashMap<String, Object> {
    public Properties putValue(String key, Object value) {
        put(key, value);
        return this;
    }

    public Properties putCategory(String category) {
        return putValue("category", category);
    }

    public Properties putId(String id) {
        return putValue("id", id);
    }
}
