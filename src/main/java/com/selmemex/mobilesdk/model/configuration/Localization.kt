/*
 * Holds one optional localization block per short language code as a single kotlinx.serialization
 * model, so decoded configuration data can carry any subset of languages and every language it
 * omits stays null.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * Every property has a null default, so kotlinx.serialization treats each language key as optional
 * and decoding does not fail when one is absent. Only en is declared var, so it alone can be
 * reassigned after the object is built.
 */
@Serializable
data class Localization(
    var en: LangLocalization? = null,
    val at: LangLocalization? = null,
    val be: LangLocalization? = null,
    val bg: LangLocalization? = null,
    val ca: LangLocalization? = null,
    val hr: LangLocalization? = null,
    val cy: LangLocalization? = null,
    val cs: LangLocalization? = null,
    val da: LangLocalization? = null,
    val fi: LangLocalization? = null,
    val fr: LangLocalization? = null,
    val de: LangLocalization? = null,
    val sv: LangLocalization? = null,
    val el: LangLocalization? = null,
    val et: LangLocalization? = null,
    val hu: LangLocalization? = null,
    val ie: LangLocalization? = null,
    val it: LangLocalization? = null,
    val ja: LangLocalization? = null,
    val lv: LangLocalization? = null,
    val lt: LangLocalization? = null,
    val mt: LangLocalization? = null,
    val nl: LangLocalization? = null,
    val no: LangLocalization? = null,
    val pl: LangLocalization? = null,
    val pt: LangLocalization? = null,
    val ro: LangLocalization? = null,
    val ru: LangLocalization? = null,
    val sk: LangLocalization? = null,
    val sl: LangLocalization? = null,
    val si: LangLocalization? = null,
    val es: LangLocalization? = null,
    val se: LangLocalization? = null,
    val tr: LangLocalization? = null,
    val zh: LangLocalization? = null,
)
