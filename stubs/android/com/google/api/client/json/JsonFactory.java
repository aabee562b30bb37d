// A stand-in for com.google.api.client.json.JsonFactory (Google HTTP Client), not the real thing: only a type here,
// since the People API stand-in answers locally.
package com.google.api.client.json;

public abstract class JsonFactory {
}
