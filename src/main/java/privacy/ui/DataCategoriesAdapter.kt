/*
 * Shows a list of data category names, each prefixed by a space-padded bullet and styled with the
 * given colour and font. setCategories swaps in a new list and redraws every row. Until then the
 * list is empty, so no rows appear.
 */
package privacy.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.model.DataCategories
import databinding.DataCategoryItemBinding
import styling.setFont
import styling.setTextColor

class DataCategoriesAdapter(
    private val paragraphFontColor: String?,
    private val regularFontName: String?,

    ) : RecyclerView.Adapter<DataCategoriesAdapter.DataCategoryViewHolder>() {
    /**
     * The field is nullable but starts empty, and getItemCount counts null as zero rows.
     */
    private var categories: List<DataCategories>? = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataCategoryViewHolder {
        val itemBinding = DataCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DataCategoryViewHolder(itemBinding)
    }

    fun setCategories(list: List<DataCategories>) {
        categories = list
        // The whole list is redrawn, because no per-item change is computed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DataCategoryViewHolder, position: Int) {
        // get stays in range as long as positions come from getItemCount over this same list.
        val category = categories?.get(position)

        if (category != null) {
            holder.nameView.setTextColor(paragraphFontColor)
            holder.nameView.setFont(regularFontName)

            // Spaces on both sides of the bullet indent the name, so "Email" shows as spaces, a
            // bullet, more spaces, then Email.
            holder.nameView.text = "     •     " + category.name
        }
    }

    override fun getItemCount(): Int {
        return categories?.size ?: 0
    }

    class DataCategoryViewHolder(itemBinding: DataCategoryItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        val nameView: TextView = itemBinding.tvDataCategoryName
    }
}
