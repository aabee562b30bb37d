// A stand-in for com.facebook.HttpMethod (Facebook Android SDK), not the real thing.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
