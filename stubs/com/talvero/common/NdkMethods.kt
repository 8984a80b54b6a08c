// Stand-in for the app's native library (not in these sources and not built here), which holds the DES key.
// It returns a development key, not the app's own.
package com.talvero.common

object NdkMethods {
    fun getDESEncryptKey(): String = "devkey01"
}
