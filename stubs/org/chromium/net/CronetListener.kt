// Stand-in for Chromium Cronet: the listener type the app's MultiTypeListener is registered as.
package org.chromium.net

interface CronetListener
