/*
 * Holds a vendor list whose sections (purposes, special purposes, features, special features,
 * stacks, vendors, data categories) arrive as raw JSON objects keyed by string. parseVendorList
 * must be called afterwards to turn each present section into a typed list. Until then, and for
 * any absent section, the list fields keep their empty defaults. toString reports the id,
 * versions, timestamp and most of the parsed lists.
 */
package com.selmemex.mobilesdk.model

import app.consent.util.Logger
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import util.appendProperties
import util.appendProperty

@Serializable
data class VendorList(
    var gvlSpecificationVersion: Int? = null,
    var vendorListVersion: Int? = null,
    var tcfPolicyVersion: Int? = null,
    var lastUpdated: String? = null,
    val purposes: JsonObject? = null,
    val specialPurposes: JsonObject? = null,
    val features: JsonObject? = null,
    val specialFeatures: JsonObject? = null,
    val stacks: JsonObject? = null,
    val vendors: JsonObject? = null,
    val dataCategories: JsonObject? = null
) {

    /**
     * Passes ten arguments, so dataCategories falls back to its default of null.
     */
    constructor() : this(0, 0, 0, "", null, null, null, null, null, null)

    /**
     * These properties live in the class body, so the data class's generated equals, hashCode and
     * copy ignore them. A copy starts with empty lists and must be parsed again.
     */
    var id: Int? = 0
    var purposesList: List<Purpose>? = ArrayList()
    var specialPurposesList: List<SpecialPurpose>? = ArrayList()
    var featuresList: List<Feature>? = ArrayList()
    var specialFeaturesList: List<SpecialFeature>? = ArrayList()
    var stacksList: List<Stack>? = ArrayList()
    var vendorsList: List<Vendor>? = ArrayList()
    var dataCategoriesList: List<DataCategories>? = ArrayList()

    // Turns the raw JSON maps into lists; purposes and features are sorted by id.
    fun parseVendorList() {

        // A new parser is built on every call. isLenient also accepts relaxed syntax such as
        // unquoted string values.
        val jsonParser = Json { isLenient = true; ignoreUnknownKeys = true }
        // One try covers every section, so the first failure stops all later sections. Lists
        // already assigned stay set, and the rest keep their previous values. Unexpected keys in
        // an entry are ignored rather than thrown.
        try {
            purposes?.let {
                // Each section is turned back into text and decoded as a map from its JSON keys to
                // entries. Only the values are kept. For example, {"2":{id 2},"1":{id 1}} yields
                // entries ordered 1, 2 after sortedBy.
                val jsonString = purposes.toString()
                val purposeMap: Map<String, Purpose> = jsonParser.decodeFromString(jsonString)
                purposesList = purposeMap.values.toList().sortedBy { it.id }
            }

            specialPurposes?.let {
                val jsonString = specialPurposes.toString()
                val specialPurposesMap: Map<String, SpecialPurpose> = jsonParser.decodeFromString(jsonString)
                specialPurposesList = specialPurposesMap.values.toList().sortedBy { it.id }
            }

            features?.let {
                val jsonString = features.toString()
                val featureMap: Map<String, Feature> = jsonParser.decodeFromString(jsonString)
                featuresList = featureMap.values.toList().sortedBy { it.id }
            }

            specialFeatures?.let {
                val jsonString = specialFeatures.toString()
                val specialFeatureMap: Map<String, SpecialFeature> = jsonParser.decodeFromString(jsonString)
                specialFeaturesList = specialFeatureMap.values.toList().sortedBy { it.id }
            }

            stacks?.let {
                val jsonString = stacks.toString()
                val stacksMap = jsonParser.decodeFromString<Map<String, Stack>>(jsonString)
                // Stacks, vendors and data categories are not sorted and keep the decoded map's
                // iteration order.
                stacksList = stacksMap.values.toList()
            }

            vendors?.let {
                val jsonString = vendors.toString()
                val vendorMap: Map<String, Vendor> = jsonParser.decodeFromString(jsonString)
                vendorsList = vendorMap.values.toList()
            }

            dataCategories?.let {
                val jsonString = dataCategories.toString()
                val categoriesMap: Map<String, DataCategories> = jsonParser.decodeFromString(jsonString)
                dataCategoriesList = categoriesMap.values.toList()
            }
        } catch (e: Exception) {
            // The error is only logged and not rethrown, so callers can detect a failure only
            // through unchanged or partly filled lists.
            Logger.e(this, "Vendor list parsing error: ${e.localizedMessage}")
        }
    }

    /**
     * Leaves out tcfPolicyVersion and dataCategoriesList, and labels stacksList as "stacks". A
     * null list is passed through as null rather than joined.
     */
    override fun toString(): String {
        return StringBuilder()
            .appendProperty("id", id)
            .appendProperty("vendorListVersion", vendorListVersion)
            .appendProperty("gvlSpecificationVersion", gvlSpecificationVersion)
            .appendProperties("lastUpdated", lastUpdated)
            .appendProperties("purposesList", purposesList?.joinToString())
            .appendProperties("specialPurposesList", specialPurposesList?.joinToString())
            .appendProperties("featuresList", featuresList?.joinToString())
            .appendProperties("specialFeaturesList", specialFeaturesList?.joinToString())
            .appendProperties("vendorsList", vendorsList?.joinToString())
            .appendProperties("stacks", stacksList?.joinToString())
            .toString()
    }
}
