// Stand-in for Google UMP's FormError: a code and message.
package com.google.android.ump

class FormError(val errorCode: Int, val message: String)
