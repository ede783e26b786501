// Stand-in for Play in-app review's ReviewInfo: the grant for one review of this app.
package com.google.android.play.core.review

class ReviewInfo(val packageName: String)
