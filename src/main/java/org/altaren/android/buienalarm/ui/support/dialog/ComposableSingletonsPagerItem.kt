package org.altaren.android.buienalarm.ui.support.dialog

import androidx.compose.runtime.Composable

public object ComposableSingletonsPagerItem {
  /**
   * Points at the same CloseButtonImage instance instead of building another lambda.
   */
  internal val closeButtonImage: @Composable () -> Unit = CloseButtonImage
}
