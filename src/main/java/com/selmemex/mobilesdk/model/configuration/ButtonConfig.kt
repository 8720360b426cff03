/*
 * Describes a button's style as colour strings, a shape name and a shadow flag, and supplies
 * built-in styles for the accept, deny, manage-settings and save-and-exit buttons. Each public
 * getter uses the dark-mode flag to pick one of two private builders, and every builder call
 * returns a new instance.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a JSON object that lacks a key still decodes, and that style
 * value stays null.
 */
@Serializable
data class ButtonConfig(
    val bgColor: String? = null,
    val strokeColor: String? = null,
    val textColor: String? = null,
    val borderShape: String? = null,
    val showShadow: Boolean? = null
) {
    /**
     * The companion is named, so the getters can be called as ButtonConfig.getAcceptButton or as
     * ButtonConfig.DefaultButton.getAcceptButton.
     */
    companion object DefaultButton {
        fun getAcceptButton(isDarkMode: Boolean) : ButtonConfig {
            return if(isDarkMode) acceptBtnDarkMode() else acceptBtnNormalMode()
        }

        fun getDenyButton(isDarkMode: Boolean) : ButtonConfig {
            return if(isDarkMode) denyBtnDarkMode() else denyBtnNormalMode()
        }

        fun getManageSettingsButton(isDarkMode: Boolean) : ButtonConfig {
            return if(isDarkMode) manageSettingsBtnDarkMode() else manageSettingsBtnNormalMode()
        }

        fun getSaveAndExitButton(isDarkMode: Boolean) : ButtonConfig {
            return if(isDarkMode) saveAndExitBtnDarkMode() else saveAndExitBtnNormalMode()
        }

        /**
         * The colour strings here mix eight and six hex digits, so whatever parses them must
         * accept both lengths.
         */
        private fun acceptBtnDarkMode() = ButtonConfig(
            bgColor = "#FFF68D2E",
            strokeColor = "#FFF68D2E",
            textColor = "#ffffff",
            borderShape =  "rounded",
            showShadow = false
        )

        /**
         * Holds the same values as the dark-mode accept style, so both calls yield equal
         * data-class instances.
         */
        private fun acceptBtnNormalMode() = ButtonConfig(
            bgColor = "#FFF68D2E",
            strokeColor = "#FFF68D2E",
            textColor = "#ffffff",
            borderShape =  "rounded",
            showShadow =  false
        )

        /**
         * The deny and manage-settings styles turn the shadow on, while the accept and
         * save-and-exit styles leave it off.
         */
        private fun denyBtnDarkMode() = ButtonConfig(
           bgColor = "#000000",
            strokeColor = "#ffffff",
            textColor = "#ffffff",
            borderShape =  "rounded",
            showShadow = true
        )

        private fun denyBtnNormalMode() = ButtonConfig(
            bgColor = "#ffffff",
            strokeColor = "#4a4949",
            textColor = "#000000",
            borderShape =  "rounded",
            showShadow = true
        )

        private fun manageSettingsBtnDarkMode() = ButtonConfig(
            bgColor = "#000000",
            strokeColor = "#FFF68D2E",
            textColor = "#FFF68D2E",
            borderShape =  "rounded",
            showShadow = true
        )

        private fun manageSettingsBtnNormalMode() = ButtonConfig(
            bgColor = "#ffffff",
            strokeColor = "#FFF68D2E",
            textColor = "#FFF68D2E",
            borderShape =  "rounded",
            showShadow = true
        )

        /**
         * Same values as the dark manage-settings style, except that showShadow is false here.
         */
        private fun saveAndExitBtnDarkMode() = ButtonConfig(
            bgColor = "#000000",
            strokeColor = "#FFF68D2E",
            textColor = "#FFF68D2E",
            borderShape =  "rounded",
            showShadow = false
        )

        private fun saveAndExitBtnNormalMode() = ButtonConfig(
            bgColor = "#ffffff",
            strokeColor = "#FFF68D2E",
            textColor = "#FFF68D2E",
            borderShape =  "rounded",
            showShadow = false
        )

    }
}
