/*
 * Lets Java activity code fill a ComposeView with the MainContent composable.
 */
package org.altaren.android.buienalarm.ui.support.dialog

import androidx.compose.ui.platform.ComposeView

object ComposeContent {
    fun setContentFromJavaActivity(composeView: ComposeView) {
        composeView.setContent {
            MainContent()
        }
    }
}
