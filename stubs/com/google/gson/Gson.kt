// Stand-in for Gson: fromJson reads a JSON tree as the asked type (strings, numbers, booleans, objects by field name).
package com.google.gson

import com.google.gson.internal.bind.JsonTreeReader
import org.json.JSONObject
import types.TypeToken

class Gson {
    fun fromJson(reader: JsonTreeReader, typeToken: TypeToken<*>): Any? = convert(reader.element.value, typeToken.rawType)

    /**
     * Unlike Gson, this throws ClassCastException for a JSONArray, or for a string where a number
     * is wanted. It also needs a no-arg constructor and sets static fields.
     */
    private fun convert(v: Any?, type: Class<*>): Any? = if (v == null || v == JSONObject.NULL) null else when (type.kotlin.javaObjectType) {
        String::class.java -> v as String
        Int::class.javaObjectType -> (v as Number).toInt()
        Long::class.javaObjectType -> (v as Number).toLong()
        Double::class.javaObjectType -> (v as Number).toDouble()
        Boolean::class.javaObjectType -> v as Boolean
        // Like Gson, fields are matched by name and the others keep their defaults.
        else -> (v as JSONObject).let { o ->
            type.getDeclaredConstructor().newInstance().also { obj ->
                for (f in type.declaredFields) if (o.has(f.name)) {
                    f.isAccessible = true
                    f.set(obj, convert(o.get(f.name), f.type))
                }
            }
        }
    }
}
