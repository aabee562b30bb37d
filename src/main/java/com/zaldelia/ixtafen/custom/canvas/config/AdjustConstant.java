/*
 * Sends Adjust-endpoint analytics events through the SdkX tracker, either with fixed event tokens
 * held as public constants for callers or with tokens chosen inside helper methods from a measured
 * value. Each helper maps its input to at most one token by exact match, by threshold band or by
 * identifier, and sends it with no extra parameters. Two static fields carry state between calls:
 * startView records a start time that endView later reads, and adjustScrollNewCount remembers the
 * last milestone it reported.
 */
package com.zaldelia.ixtafen.custom.canvas.config;

import com.ixtafen.sdkx.EventEndPoint;
import com.ixtafen.sdkx.SdkxKt;

public class AdjustConstant {

    /**
     * Start timestamp in epoch milliseconds set by startView; it stays 0 until startView runs, so
     * endView called before any startView measures from the epoch and lands in the last band.
     */
    private static long viewTime;
    /**
     * Last milestone reported by adjustScrollNewCount (0, 50, 100, 200, 400, 800 or 1500); a band
     * equal to it is skipped and the next lower band is tried instead.
     */
    private static int scrollNewCount;

    /**
     * Event tokens passed to trackEvent by callers; the SCROLL_NEW constants are also sent by
     * adjustScrollNewCount.
     */
    public static final String SUBSCRIBE_YEAR_USER = "se555d";
    public static final String SUBSCRIBE_MONTH_USER = "54ykgt";
    public static final String SUBSCRIBE_FREE_USE = "fk4z20";
    public static final String UNLOCK_WORK_VIDEO = "ewctkm";
    public static final String UNLOCK_WORK_INTERSTITIAL = "9kor8b";
    public static final String WATCH_VIDEO_INK = "u6p636";
    public static final String WATCH_VIDEO_ALL = "bli7p2";
    public static final String SCROLL_NEW_50 = "151yra";
    public static final String SCROLL_NEW_100 = "ryducd";
    public static final String SCROLL_NEW_200 = "2pun59";
    public static final String SCROLL_NEW_400 = "dyy06y";
    public static final String SCROLL_NEW_800 = "kd6wdi";
    public static final String SCROLL_NEW_1500 = "1bxics";
    public static final String CLICK_NATIVE = "80ji4f";
    public static final String CLICK_RATE = "ut0a4e";
    public static final String CLICK_DRAFT_SHARED = "co1jvv";
    public static final String CLICK_DETAIL_SHARED = "3p80pd";
    public static final String SHARED_TIKTOK = "zefam2";
    public static final String SHARED_MORE = "x3a1y9";
    public static final String POST_NEW = "fd7bid";
    public static final String POST_REPEAT = "ek7lle";
    public static final String SHARED_LOCATION = "rv7dg2";
    public static final String LOGIN_GOOGLE = "re1mqa";
    public static final String LOGIN_FACEBOOK = "rcf3cw";

    /**
     * Fires only on an exact match with 200000, 300000 or 400000; any other value, such as 250000,
     * sends nothing.
     */
    public static void subInkMax(long num) {
        if (num == 200000) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "w3kf4i",null);
        } else if (num == 300000) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "ou9f1b",null);
        } else if (num == 400000) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "rdo5yh",null);
        }
    }

    /**
     * Same three exact values as subInkMax, each mapped to its own token; inkMax below follows the
     * same pattern.
     */
    public static void videoInkMax(long num) {
        if (num == 200000) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "hey0ic",null);
        } else if (num == 300000) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "gen2d0",null);
        } else if (num == 400000) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "ssaplu",null);
        }
    }

    public static void inkMax(long num) {
        if (num == 200000) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "kdists",null);
        } else if (num == 300000) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "jjkqfx",null);
        } else if (num == 400000) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "tvzeq9",null);
        }
    }

    /**
     * Picks the highest band whose threshold count strictly exceeds and that is not the stored
     * milestone. Example: with scrollNewCount at 0, a count of 120 fails the 1500, 800, 400 and
     * 200 checks, passes count > 100, stores 100 and sends SCROLL_NEW_100. A count of exactly 50
     * or less sends nothing.
     */
    public static void adjustScrollNewCount(int count) {
        if (count > 1500 && scrollNewCount != 1500) {
            scrollNewCount = 1500;
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, SCROLL_NEW_1500,null);
        } else if (count > 800 && scrollNewCount != 800) {
            scrollNewCount = 800;
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, SCROLL_NEW_800,null);
        } else if (count > 400 && scrollNewCount != 400) {
            scrollNewCount = 400;
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, SCROLL_NEW_400,null);
        } else if (count > 200 && scrollNewCount != 200) {
            scrollNewCount = 200;
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, SCROLL_NEW_200,null);
        } else if (count > 100 && scrollNewCount != 100) {
            scrollNewCount = 100;
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, SCROLL_NEW_100,null);
        } else if (count > 50 && scrollNewCount != 50) {
            scrollNewCount = 50;
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, SCROLL_NEW_50,null);
        }
    }

    /**
     * Must run before endView; calling it again simply overwrites the start time.
     */
    public static void startView() {
        viewTime = System.currentTimeMillis();
    }

    public static void endView() {
        // Elapsed milliseconds since startView; a negative value, which happens when the system
        // clock is set earlier than the stored time, sends nothing.
        long end = System.currentTimeMillis() - viewTime;
        if (end < 0) return;
        // Bands are upper-exclusive: under 2, 5, 10, 15 and 30 minutes, then 30 minutes or more.
        // Example: 1000 * 60 * 2 is 120000 ms, so exactly 120000 ms fails this check and falls
        // into the second band.
        if (end < 1000 * 60 * 2) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "uenmtw",null);
        } else if (end < 1000 * 60 * 5) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "t9xvrw",null);
        } else if (end < 1000 * 60 * 10) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "wbde88",null);
        } else if (end < 1000 * 60 * 15) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "8p93dt",null);
        } else if (end < 1000 * 60 * 30) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "7rchc8",null);
        } else {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "s4dcr7",null);
        }
    }

    public static void postWorkSize(long size) {
        // Converts bytes to mebibytes; multiplying by 1f forces float division so fractions
        // survive. Example: 5,000,000 bytes gives about 4.77, which fails s <= 3 and matches s <=
        // 6.
        float s = size * 1f / 1024 / 1024;
        // Bands are upper-inclusive, so exactly 3 MiB takes the first token and anything above 18
        // the last.
        if (s <= 3) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "47y75k",null);
        } else if (s <= 6) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "oa91tr",null);
        } else if (s <= 9) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "s5vi5v",null);
        } else if (s <= 15) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "i0w9qc",null);
        } else if (s <= 18) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "40thln",null);
        } else {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "r0hakm",null);
        }
    }

    public static void postWork(String id) {
        // The literal is the receiver of equals, so a null id matches no branch and sends nothing;
        // ids not listed also send nothing.
        if ("-M6GFdZYvcCXMtqYnoHB".equals(id)) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "t9n6m4",null);
        } else if ("-M6GElsQN3rViZvVmlsl".equals(id)) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "hq1v3s",null);
        } else if ("-M6GDgxf6GJpdQfmul4e".equals(id)) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "4vv824",null);
        } else if ("-M6GC_jVPF_KV9xYNV0u".equals(id)) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "qz3e1c",null);
        } else if ("-M89cfjlWRwsrgIyGaD1".equals(id) || "".equals(id)) {
            SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, "xi2elk",null);
        }
    }

}
