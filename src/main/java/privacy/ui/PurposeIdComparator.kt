/*
 * Orders pairs ascending by their string key parsed as an integer.
 */
package privacy.ui

class PurposeIdComparator : Comparator<Pair<String, Int>> {
    override fun compare(p0: Pair<String, Int>, p1: Pair<String, Int>): Int {
        return p0.first.toInt().compareTo(p1.first.toInt())
    }
}
