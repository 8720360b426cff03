/*
 * Provides a plain View that paints itself red and asks to fill its parent, together with a
 * LinearLayout container given the same match-parent size.
 */
package com.jaldavia.android.mpbannerview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class MPBannerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

  /**
   * This class creates the container but does not add it to any view hierarchy.
   */
  val container = LinearLayout(context)

  init {
    setBackgroundColor(Color.RED)
    layoutParams = ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )
    container.layoutParams = ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )
  }
}
