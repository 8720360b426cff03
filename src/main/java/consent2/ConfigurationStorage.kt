/*
 * Persists a Configuration as JSON in a private app file and reads it back. storeConfiguration
 * encodes and writes on the IO dispatcher without waiting. getConfiguration suspends while a read
 * on the IO dispatcher decodes the file. It yields null if the file is absent or any step throws.
 * Both sides share only the companion's file name.
 */
package consent2

import android.content.Context
import com.selmemex.mobilesdk.model.configuration.Configuration
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.consent.util.Logger

internal class ConfigurationStorage(
    private val context: Context
) {
    /**
     * The read runs in GlobalScope and is awaited, so cancelling the caller does not cancel the
     * read itself.
     */
    suspend fun getConfiguration(): Configuration? = GlobalScope.async(Dispatchers.IO) {
        try {
            val inputStream = context.openFileInput(CONFIGURATION_FILE_NAME)
            val inputStreamReader = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            val stringBuilder = StringBuilder()

            // Only the first line is appended; an empty file makes readLine return null, which
            // throws and is caught below, giving null.
            bufferedReader.readLine().forEach(stringBuilder::append)

            inputStream.close()
            inputStreamReader.close()
            bufferedReader.close()
            // ignoreUnknownKeys lets a file with extra fields still decode.
            val json = Json { ignoreUnknownKeys = true }

            // A file holding "null", as written for a null configuration, decodes to null here.
            return@async json.decodeFromString<Configuration?>(stringBuilder.toString())
        } catch (e: FileNotFoundException) {
            Logger.debug(this, "Configuration file not found because SDK is started for the first time.")
        } catch (e: IOException) {
            Logger.error(this, "Error reading stored configuration.")
        } catch (e: Exception) {
            Logger.error(this, "Configuration reading failed.")
        }

        return@async null
    }.await()

    /**
     * Returns before the write ends, so an immediate read may still see the previous file;
     * MODE_PRIVATE replaces its content.
     */
    fun storeConfiguration(configuration: Configuration?) {
        CoroutineScope(Dispatchers.IO).launch {
            var fos: FileOutputStream? = null
            try {
                val configurationString = Json.encodeToString(configuration)
                val bytesToWrite = configurationString.toByteArray()

                fos = context.openFileOutput(CONFIGURATION_FILE_NAME, Context.MODE_PRIVATE)
                fos.write(bytesToWrite)

                Logger.debug(this, "Configuration stored successfully.")
            } catch (e: Exception) {
                Logger.error(this, "Configuration saving failed: ${e.localizedMessage}")
            }finally {
                fos?.close()
            }
        }
    }

    companion object {
        private const val CONFIGURATION_FILE_NAME = "gdpr-mobile-selmemex.json"
    }
}
