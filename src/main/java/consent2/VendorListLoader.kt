package consent2

import android.content.Context
import com.selmemex.mobilesdk.model.VendorList
import app.consent.util.Logger
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import java.io.IOException
import java.io.InputStream

/**
 * Loads a vendor list from a JSON file in the application assets.
 *
 * Read failures are caught and logged via [Logger.error].
 */
class VendorListLoader(private val context: Context) {

    /**
     * Read JSON file from assets, if file exists
     * @return the file content, or null if it could not be read
     */
    private fun readAssetFile(assetFileName: String): String? {
        return try {
            // An IOException, such as a missing asset, is logged and yields null instead of
            // propagating.
            val inputStream: InputStream = context.resources.assets.open(assetFileName)
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            Logger.error(this, "Load file from assets failed. $e")
            null
        }
    }

    /**
     * @param jsonFileName JSON file name from assets
     * @return the parsed vendor list, or null if the file could not be read or is blank
     */
    fun loadVendorList(jsonFileName: String): VendorList? {
        // Returns null without parsing when the asset is unreadable or blank.
        val vendorListAssetFileContent = readAssetFile(jsonFileName)

        if (vendorListAssetFileContent != null && !vendorListAssetFileContent.isBlank()) {
            val json =
                Json { ignoreUnknownKeys = true }

            return json.decodeFromString(VendorList.serializer().nullable, vendorListAssetFileContent)
        }

        return null
    }
}
