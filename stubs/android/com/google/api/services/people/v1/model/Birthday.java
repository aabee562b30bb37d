// A stand-in for com.google.api.services.people.v1.model.Birthday (Google People API client), not the real thing:
// like the real one (a GenericJson) it is a map of its JSON fields.
package com.google.api.services.people.v1.model;

import java.util.HashMap;

public class Birthday extends HashMap<String, Object> {

    private Date date;

    public Date getDate() {
        return date;
    }
}
