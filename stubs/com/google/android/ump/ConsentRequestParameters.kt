// Stand-in for Google UMP's request parameters: none are needed here.
package com.google.android.ump

class ConsentRequestParameters
