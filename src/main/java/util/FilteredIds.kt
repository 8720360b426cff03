package util

/**
 * The ids that can stand in a consent choice: positive, each once.
 */
fun List<Int>.filteredIds(): List<Int> = filter { it > 0 }.distinct()
