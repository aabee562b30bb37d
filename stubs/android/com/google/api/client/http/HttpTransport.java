// A stand-in for com.google.api.client.http.HttpTransport (Google HTTP Client), not the real thing: only a type
// here, since the People API stand-in answers locally.
package com.google.api.client.http;

public abstract class HttpTransport {
}
