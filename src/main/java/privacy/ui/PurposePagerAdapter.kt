package privacy.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.selmemex.mobilesdk.ui.fragment.PurposesListScreen
import com.selmemex.mobilesdk.ui.fragment.VendorsListScreen

/**
 * Classic custom adapter class for tabs under purpose activity
 */
internal class PurposePagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(
        fragmentManager,
        // resume only the current fragment
        1
    ) {
    /**
     * List of fragments [purposes, vendors]
     */
    private var fragments: List<Fragment> = listOf(PurposesListScreen(), VendorsListScreen())

    /**{@inheritDoc}**/
    override fun getCount(): Int = fragments.size

    /**{@inheritDoc}**/
    override fun getItem(position: Int): Fragment = fragments[position]
}
