/*
 * Reads a flat object or a flat array of strings from a Gson stream into an org.json string or a
 * list, consuming the whole token so the reader ends up just past it.
 */
package com.zaldelia.ixtafen.custom.canvas.net.gson.util

import com.google.gson.stream.JsonReader
import org.json.JSONObject
import java.io.IOException

object ReadUtil {
    @Throws(IOException::class)
    fun getJsonString(jsonReader: JsonReader): String {
        val jsonObject = JSONObject()
        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            // A repeated name is collected into a JSONArray of its values rather than overwritten;
            // a nested object, array, null or boolean makes nextString throw.
            jsonObject.accumulate(jsonReader.nextName(), jsonReader.nextString())
        }
        jsonReader.endObject()

        return jsonObject.toString()
    }

    @Throws(IOException::class)
    fun getArrayString(jsonReader: JsonReader): List<String> {
        val list = mutableListOf<String>()
        jsonReader.beginArray()
        while (jsonReader.hasNext()) {
            val jsonString = jsonReader.nextString()
            list.add(jsonString)
        }
        jsonReader.endArray()
        return list
    }
}
