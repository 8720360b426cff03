/*
 * Callback that receives an initialization outcome as a success flag plus an optional Error.
 */
package listener

interface PlSdkInitListener {
    fun onInitialized(success: Boolean, error: Error?)
}
