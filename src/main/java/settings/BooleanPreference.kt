package settings

import android.content.Context

object BooleanPreference {
    @JvmStatic
    fun read(context: Context, key: String, default: Boolean) = PreferenceStore.of(context).getBoolean(key, default)
}
