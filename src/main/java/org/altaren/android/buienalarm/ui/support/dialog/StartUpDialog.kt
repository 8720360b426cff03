/*
 * Shows a startup dialog holding a horizontal pager over pagerDataList, with a row of dot
 * indicators under it. MainContent owns a single show flag, and the dialog's dismiss request, each
 * page's close action and the advance action on the last page all clear that flag, which removes
 * the dialog. Pager takes its page count from the list and redraws the dots from the pager's
 * current page on each recomposition.
 */
package org.altaren.android.buienalarm.ui.support.dialog

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.altaren.android.buienalarm.R

@Composable
fun MainContent() {
    // The flag is kept with remember, so it lasts only while this composition does, and the dialog
    // appears again whenever MainContent enters composition anew.
    var show by remember { mutableStateOf(true) }
    // Show dialog on start
    if (show) {
        // Back press, a tap outside and the close callback all end in the same state change, so
        // every path closes the dialog the same way.
        Dialog(
            onDismissRequest = {
                show = false
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            Pager(
                onClosePopup = { show = false }
            )
        }
    }
}

@Composable
fun Pager(onClosePopup: () -> Unit) {
    val boxBackgroundColor = colorResource(R.color.blocks_background)
    val borderColor = colorResource(R.color.grey_color3)

    // The border is drawn before clip, and background comes after it, so the fill is cut to the
    // 8dp rounded corners.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .wrapContentHeight()
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .background(boxBackgroundColor),
    ) {
        val numberOfPages = pagerDataList.size
        // The page count is read through a lambda, so the pager always matches the size of
        // pagerDataList.
        val pagerState = rememberPagerState(pageCount = { numberOfPages })

        HorizontalPager(state = pagerState) { page ->
            PagerItemScreen(pagerDataList, page, { onClosePopup() }) {
                // With 3 pages, the advance action on page 0 scrolls to 1 and on page 1 scrolls to
                // 2, while on page 2 it closes the dialog.
                if (pagerState.currentPage < numberOfPages - 1) {
                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                } else {
                    onClosePopup()
                }
            }
        }

        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(bottom = 16.dp)
                .align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.Center
        ) {
            // One dot is drawn per page. Only the current page is filled white, and the others use
            // the box colour so that just their ring shows.
            repeat(numberOfPages) { index ->
                val dotColor = if (pagerState.currentPage == index) Color.White else boxBackgroundColor

                Box(
                    modifier = Modifier
                        .padding(start = 8.dp, end = 8.dp)
                ) {
                    Canvas(
                        modifier = Modifier
                            .size(16.dp)
                    ) {
                        // A 16dp canvas gives an 8dp radius.
                        val radius = size.width / 2

                        drawCircle(
                            color = dotColor,
                            radius = radius
                        )

                        // The ring sits at radius 7dp with a 1dp stroke centred on that path, so
                        // it covers 6.5dp to 7.5dp and stays inside the canvas.
                        drawCircle(
                            color = Color.White,
                            radius = radius - 1.dp.toPx(),
                            style = Stroke(width = 1.dp.toPx())
                        )
                    }
                }
            }
        }
    }

}
