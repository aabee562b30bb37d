// A stand-in for com.google.api.services.people.v1.model.Gender (Google People API client), not the real thing.
package com.google.api.services.people.v1.model;

public class Gender {

    private String value;

    public String getValue() {
        return value;
    }
}
