// Stand-in for AndroidX AppCompatDelegate: holds the app-wide night mode that AppCompatActivity applies to activities it attaches.
package androidx.appcompat.app

object AppCompatDelegate {
    const val MODE_NIGHT_NO = 1
    const val MODE_NIGHT_YES = 2
    private var nightMode = -100

    @JvmStatic
    fun setDefaultNightMode(mode: Int) {
        // Unlike AppCompat, the mode is neither checked nor applied to open activities.
        nightMode = mode
    }

    @JvmStatic
    fun getDefaultNightMode(): Int = nightMode
}
