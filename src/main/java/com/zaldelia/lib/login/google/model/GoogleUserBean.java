/*
 * A mutable holder for a Google user's name, e-mail, picture, gender and birthday: each getter
 * returns whatever its setter last stored, with no checks or copying, so every field stays null
 * until it is set.
 */
package com.zaldelia.lib.login.google.model;

import com.zaldelia.lib.login.model.BirthdayBean;

/**
 * desc   : Google 用户信息, from the signed-in account and the People API
 */
public class GoogleUserBean {
    private String name;
    private String email;
    /**
     * Kept as one string, not as the nested data and url object that FbUserBean uses.
     */
    private String picture;
    private String gender;
    /**
     * Held by reference, so changing the BirthdayBean passed to setBornTime also changes what
     * getBornTime returns.
     */
    private BirthdayBean bornTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public BirthdayBean getBornTime() {
        return bornTime;
    }

    public void setBornTime(BirthdayBean bornTime) {
        this.bornTime = bornTime;
    }
}
