package org.altaren.android.buienalarm.ui.support.dialog

import androidx.compose.runtime.Composable

public object ComposableSingletonsStartUpDialog {
  /**
   * Same instance as StartUpDialogLambda1, set once when this object initialises.
   */
  internal val lambda1: @Composable () -> Unit = StartUpDialogLambda1
}
