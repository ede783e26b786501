// Stand-in for AndroidX FragmentManager: wraps the activity's framework FragmentManager.
package androidx.fragment.app

class FragmentManager(@JvmField val fm: android.app.FragmentManager) {
    val fragments: List<android.app.Fragment>
        get() = fm.fragments

    fun findFragmentByTag(tag: String?): android.app.Fragment? = fm.findFragmentByTag(tag)
}
