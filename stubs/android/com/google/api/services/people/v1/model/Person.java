// A stand-in for com.google.api.services.people.v1.model.Person (Google People API client), not the real thing.
package com.google.api.services.people.v1.model;

import java.util.List;

public class Person {

    private List<Gender> genders;
    private List<Birthday> birthdays;

    public List<Gender> getGenders() {
        return genders;
    }

    public List<Birthday> getBirthdays() {
        return birthdays;
    }
}
