// Stand-in for Gson's JsonTreeReader: a reader over a JSON tree.
package com.google.gson.internal.bind

import com.google.gson.JsonElement

class JsonTreeReader(@JvmField val element: JsonElement)
