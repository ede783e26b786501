// Stand-in for Firebase's entry point: the object the service extensions hang on.
package com.google.firebase

object Firebase
