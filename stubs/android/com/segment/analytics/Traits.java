// Stand-in for Segment's analytics client: what is known of a user.
package com.segment.analytics;

import java.util.LinkedHashMap;

public class Traits extends LinkedHashMap<String, Object> {
    public Traits putEmail(String email) {
        put("email", email);
        return this;
    }
}
