// Stand-in for Gson's JSON tree node: holds a value as org.json parses it (JSONObject, JSONArray, String, Number, Boolean).
package com.google.gson

class JsonElement(@JvmField val value: Any?)
