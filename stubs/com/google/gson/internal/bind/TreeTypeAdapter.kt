// Stand-in for Gson's TreeTypeAdapter: keeps the Gson that turns trees into objects.
package com.google.gson.internal.bind

import com.google.gson.Gson

class TreeTypeAdapter<T>(@JvmField val gson: Gson)
