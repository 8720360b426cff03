/*
 * Receives a loaded configuration and an error; either may be null.
 */
package callbacks

import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.model.configuration.Configuration

fun interface ConfigurationCallback {
    fun onConfigurationReceived(configuration: Configuration?, error: Error?)
}
