package app.consent.converter

/**
 * True when this collection has an element missing from [other]
 * and [other] has an element missing from this collection.
 */
fun <T> Collection<T>.hasExtraElements(other: Collection<T>): Boolean {
    if (this == other) return false
    val hasElementMissingFromOther = this.asSequence().map { other.contains(it) }.contains(false)
    val diff = ArrayList<T>(other)
    diff.removeAll(this)
    // True only if both sides have an extra. [1,2] vs [2,3] gives true; [1,2] vs [1,2,3] gives
    // false.
    return hasElementMissingFromOther && !diff.isEmpty()
}
