/*
 * Defines the three intro pager pages, each pairing a mascot drawable with title, description and
 * button text string resources.
 */
package org.altaren.android.buienalarm.ui.support.dialog

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.altaren.android.buienalarm.R

/**
 * List order is page order: index 0 uses intro_mascot_1 and the view1 strings.
 */
val pagerDataList = listOf(
    PagerData(
        image = R.drawable.intro_mascot_1,
        title = R.string.view1_title,
        description = R.string.view1_description,
        buttonTextIdRes = R.string.view1_button_text
    ),
    PagerData(
        image = R.drawable.intro_mascot_2,
        title = R.string.view2_title,
        description = R.string.view2_description,
        buttonTextIdRes = R.string.view2_button_text
    ),
    PagerData(
        image = R.drawable.intro_mascot_3,
        title = R.string.view3_title,
        description = R.string.view3_description,
        buttonTextIdRes = R.string.view3_button_text
    )
)

data class PagerData(
    @DrawableRes val image: Int,
    @StringRes val title: Int,
    @StringRes val description: Int,
    @StringRes val buttonTextIdRes: Int
) {
    // Returns the same resource ID as buttonTextIdRes, not resolved text, so callers must still
    // look the string up.
    val buttonText: Int
        get() = buttonTextIdRes
}
