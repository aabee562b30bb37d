/*
 * Reads one tag object into a TagBean: id must be a string, and the whole i18n value goes to
 * ReadUtil.getJsonString for the name. Other keys are skipped, missing keys leave empty strings,
 * and write does nothing.
 */
package com.zaldelia.ixtafen.custom.canvas.net.gson

import com.zaldelia.ixtafen.custom.canvas.model.TagBean
import com.zaldelia.ixtafen.custom.canvas.net.gson.util.ReadUtil
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * 解析单个标签，标签列表格式如下
 *
```
"tags": [
    {
        "id": "#art",
        "i18n": {
            "en": "# Art",
            "zh": "# 艺术"
        }
    },
    {
        "id": "#outfit",
        "i18n": {
            "en": "# Outfit",
            "zh": "# 穿搭"
        }
    }
],
```
 */
class TagBeanAdapter: TypeAdapter<TagBean?>() {

    override fun write(out: JsonWriter?, value: TagBean?) {}

    @Throws(IOException::class)
    override fun read(jsonReader: JsonReader?): TagBean? {

        // A null reader yields null.
        if (jsonReader == null) return null

        var id = ""
        var name = ""

        jsonReader.beginObject()

        while (jsonReader.hasNext()){
            when(jsonReader.nextName()){
                "id" -> id = jsonReader.nextString()
                "i18n" -> name = ReadUtil.getJsonString(jsonReader)
                else -> jsonReader.skipValue()
            }
        }
        jsonReader.endObject()
        return TagBean(id, name)
    }

}
