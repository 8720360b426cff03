package org.altaren.android.buienalarm.ui.support.dialog

import androidx.compose.runtime.Composable

public object ComposableSingletonsStartUpDialog {
  /**
   * Same instance as MainContentComposable, set once when this object initialises.
   */
  internal val mainContent: @Composable () -> Unit = MainContentComposable
}
