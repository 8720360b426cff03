/*
 * Composable lambda that draws the close_button drawable, with "Close Button" as its content
 * description.
 */
package org.altaren.android.buienalarm.ui.support.dialog

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import org.altaren.android.buienalarm.R

internal val CloseButtonImage: @Composable () -> Unit = {
    Image(
      painterResource(R.drawable.close_button),
      "Close Button"
    )
}
