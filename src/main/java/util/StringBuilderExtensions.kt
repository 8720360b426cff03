/*
 * Builds "name=value, " pieces, each ending in a comma and space; null prints as null.
 */
package util

fun StringBuilder.appendProperty(name: String, value: Any?): StringBuilder = append(name).append('=').append(value).append(", ")

fun StringBuilder.appendProperties(name: String, values: String?): StringBuilder = append(name).append("=[").append(values).append("], ")
