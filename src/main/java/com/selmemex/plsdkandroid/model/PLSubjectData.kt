package com.selmemex.plsdkandroid.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import util.JsonElementConverter

/**
 * Input JSON may omit plId, which then becomes null, but it must include the metaData key, even if
 * its value is null.
 */
@Serializable
data class PLSubjectData(val data: Map<String, JsonElement>, val metaData: MetaData?, val plId: String? = null) {
    var dataMap : Map<String, @Contextual Any> = LinkedHashMap()

    init {
        // Always rebuilt from the raw JSON data, also after deserialization
        dataMap = JsonElementConverter().toObjectMap(data)
    }
}
