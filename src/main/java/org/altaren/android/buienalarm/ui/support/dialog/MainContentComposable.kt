/*
 * Stored composable lambda wrapping MainContent, shared as one instance.
 */
package org.altaren.android.buienalarm.ui.support.dialog

import androidx.compose.runtime.Composable

internal val MainContentComposable: @Composable () -> Unit = {
  MainContent()
}
