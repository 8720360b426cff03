package app.consent.util

import com.selmemex.mobilesdk.model.Vendor
import java.util.Locale

/**
 * Comparators for [com.selmemex.mobilesdk.model.Vendor].
 */
class VendorComparators {
    /**
     * [Comparator] which compares two Vendors by their names, putting non-alphanumeric
     * characters after all alphanumeric characters.
     */
    companion object VendorNameComparator : Comparator<Vendor> {
        @Suppress("ReplaceGetOrSet")
        override fun compare(v1: Vendor, v2: Vendor): Int {
            val name1 = v1.name
            val name2 = v2.name

            // A null or empty name sorts before all other names.
            return if (name1.isNullOrEmpty() || name2.isNullOrEmpty()) {
                (if (name1.isNullOrEmpty()) 0 else 1) - (if (name2.isNullOrEmpty()) 0 else 1)
            } else if (name1[0].isLetterOrDigit() || name2[0].isLetterOrDigit()) {
                if (!name1[0].isLetterOrDigit()) {
                    1
                } else if (!name2[0].isLetterOrDigit()) {
                    -1
                } else {
                    name1.lowercase(Locale.getDefault()).compareTo(name2.lowercase(Locale.getDefault()))
                }
            } else {
                name1.compareTo(name2)
            }
        }
    }
}
