/*
 * A RecyclerView.ViewHolder subtype that adds no members; subclasses extend it.
 */
package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ExpandableChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
