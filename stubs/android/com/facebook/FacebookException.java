// A stand-in for com.facebook.FacebookException (Facebook Android SDK), not the real thing.
package com.facebook;

public class FacebookException extends RuntimeException {
}
