package com.zaldelia.ixtafen.custom.canvas.model;

import java.io.Serializable;

/**
 * A user's profile as api/user/{uid} returns it. isFollower tells whether the viewer (myUid)
 * follows this user; signature whether a signature image was uploaded.
 */
public class UserProfile implements Serializable {
    private String name;
    private String bio;
    private String facebook;
    private String instagram;
    private String otherSns;
    private int posts;
    private int followers;
    private int following;
    private boolean isFollower;
    private boolean signature;

    public String getName() {
        return name;
    }

    public String getBio() {
        return bio;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getOtherSns() {
        return otherSns;
    }

    public int getPosts() {
        return posts;
    }

    public int getFollowers() {
        return followers;
    }

    public int getFollowing() {
        return following;
    }

    public boolean isFollower() {
        return isFollower;
    }

    public boolean hasSignature() {
        return signature;
    }
}
