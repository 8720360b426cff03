package norvovia

/**
 * Used both for the overall purpose check and for each vendor's declared purposes.
 */
object AtpPurposeIds {
    // Purposes that are required to be met for a vendor to be allowed for storing the same in the AC string.
    val requiredPurposes = listOf(1, 2, 3, 4)
}
