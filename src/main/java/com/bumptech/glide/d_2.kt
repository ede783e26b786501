package com.bumptech.glide

import android.content.Context
import settings.PreferenceStore

object d_2 {
    @JvmStatic
    fun s(context: Context, key: String, default: Boolean) = PreferenceStore.of(context).getBoolean(key, default)
}
