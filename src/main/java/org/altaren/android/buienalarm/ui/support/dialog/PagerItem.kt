/*
 * Renders one page of a paged intro dialog, taking the image, title, description and button label
 * from the PagerData entry at the given index. The close icon calls onCloseClick directly. The
 * bottom button starts a coroutine on the main dispatcher to run the suspending onNextClick, so
 * the caller decides what moving on means. Every field is read by indexing the list directly, so
 * the caller must keep index inside the list's bounds.
 */
package org.altaren.android.buienalarm.ui.support.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.altaren.android.buienalarm.R

/**
 * index must be in 0 until pagerDataList.size; with a three-entry list, index 3 throws
 * IndexOutOfBoundsException when the image is looked up.
 */
@Composable
fun PagerItemScreen(
    pagerDataList: List<PagerData>,
    index: Int,
    onCloseClick: () -> Unit,
    onNextClick: suspend () -> Unit) {

    // Only the regular Open Sans face is registered, and the bold title is drawn from this same
    // family.
    val openSansFont = FontFamily(
        Font(R.font.opensans_regular),

    )

    Box(
        modifier = Modifier
            .wrapContentSize()
            .width(400.dp)
    ) {

        // The image, both texts and the button stack vertically, with 16 dp of padding under the
        // column.
        Column(
            modifier = Modifier
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.Center
        ) {

            // Alignment.End places the close icon at the trailing edge, which is the right side in
            // left-to-right layouts.
            IconButton(
                onClick = {
                    onCloseClick()
                },
                modifier = Modifier.align(Alignment.End),
                content = { Icon(imageVector = Icons.Default.Clear, contentDescription = "Close") }
            )

            Image(
                painter = painterResource(id = pagerDataList[index].image),
                contentDescription = "Intro Image",
                modifier = Modifier
                    .padding(bottom = 16.dp)
                    .align(Alignment.CenterHorizontally)
            )

            // The title resource is used as a format string with the app name as its first
            // argument, so a placeholder such as %1$s shows the app name; a title without a
            // placeholder is shown unchanged.
            Text(
                text = stringResource(pagerDataList[index].title, stringResource(R.string.app_name)),
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                color = Color.Blue,
                textAlign = TextAlign.Center,
                fontFamily = openSansFont,
                modifier = Modifier
                    .padding(bottom = 8.dp)
                    .align(Alignment.CenterHorizontally)
            )

            // The description gets the same app-name argument as the title.
            Text(
                text = stringResource(pagerDataList[index].description, stringResource(R.string.app_name)),
                fontSize = 12.sp,
                color = Color.Blue,
                textAlign = TextAlign.Center,
                fontFamily = openSansFont,
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, bottom = 4.dp)
                    .align(Alignment.CenterHorizontally)
            )

            // weight(1f) gives this spacer the column's leftover height, which pushes the button
            // below it toward the bottom.
            Spacer(
                modifier = Modifier.weight(1f)
            )

            // The label Text comes after the background Image, so it is drawn on top of it.
            IconButton(
                onClick = {
                    val mainScope = CoroutineScope(Dispatchers.Main)
                    mainScope.launch {
                        // onNextClick is a suspend function, so it cannot be called straight from
                        // the onClick lambda; launching on Dispatchers.Main runs it on the UI
                        // thread.
                        onNextClick()
                    }
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                content = {

                    Image(
                        painter = painterResource(id = R.drawable.intro_button_background),
                        contentDescription = "Button Background"
                    )

                    Text(
                        text = stringResource(pagerDataList[index].buttonText),
                        fontWeight = FontWeight.Normal,
                        fontSize = 16.sp,
                        color = Color.Blue,
                        fontFamily = openSansFont,
                        modifier = Modifier.padding(bottom = 4.dp)
                    )
                }
            )
        }
    }
}
