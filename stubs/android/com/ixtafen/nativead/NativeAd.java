// A stand-in for com.ixtafen.nativead.NativeAd of the maker's native-ad library (its ad server cannot be
// reached here), not the real thing: the list ads come from is empty, so the app shows none (only a test in this
// package can list some, as the ad server would).
package com.ixtafen.nativead;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class NativeAd {
    /** The ads the ad server lists for the app: none, unless a test in this package adds some. */
    static final List<NativeAd> LISTED = new ArrayList<>();

    private final int weight;
    private final String materialType;
    private final String materialId;
    private final String groupId;
    private final String adId;
    private final String pkg;
    private final String imageUrl;
    private final String name;

    NativeAd(int weight, String materialType, String materialId, String groupId, String adId,
             String pkg, String imageUrl, String name) {
        this.weight = weight;
        this.materialType = materialType;
        this.materialId = materialId;
        this.groupId = groupId;
        this.adId = adId;
        this.pkg = pkg;
        this.imageUrl = imageUrl;
        this.name = name;
    }

    /** Values the ad server is asked with (app id, area, channel); there is no server to ask here. */
    public static void setGlobalVariable(String key, String value) {
    }

    /** The ads the server has listed for the app. */
    public static List<NativeAd> fetchAll(Context context) {
        return new ArrayList<>(LISTED);
    }

    public int getWeight() {
        return weight;
    }

    public String getMaterialType() {
        return materialType;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getAdId() {
        return adId;
    }

    /** The package of the app the ad promotes. */
    public String getPkg() {
        return pkg;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
