package org.altaren.android.buienalarm.ui.support.dialog

import androidx.compose.runtime.Composable

public object ComposableSingletonsPagerItem {
  /**
   * Points at the same PagerItemLambda1 instance instead of building another lambda.
   */
  internal val lambda1: @Composable () -> Unit = PagerItemLambda1
}
