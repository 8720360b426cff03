/*
 * Drives the consent screens of ParentHomeScreen under Robolectric against StandInServer, checking
 * labels, list contents, dialogs and what each choice saves. Before each test, openTheWall starts
 * the server, initializes the SDK and opens the activity again, so no test depends on another. The
 * view and row helpers wrap their lookups in await, which idles the main looper and retries until
 * the view is shown or the row exists, failing with await's timeout otherwise. click idles the
 * main looper afterwards so the screen's posted work runs before the next assertion. confirmDialog
 * completes the confirmation that saving and resetting ask for.
 */
package com.selmemex.mobilesdk.ui

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import consent.ConsentState
import consent.LRPrivacyManagerHelper
import consent.await
import consent.initializeSdk
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class ConsentScreensTest {

    /**
     * Built again by openTheWall before each test; every view lookup below reads from it.
     */
    private lateinit var screen: ParentHomeScreen

    /**
     * Returns only once the view exists and isShown is true, which also needs its ancestors to be
     * visible; a hidden or not yet inflated view keeps await polling, so a wrong id ends in
     * await's timeout AssertionError rather than a null.
     */
    private fun <T : View> view(id: Int): T = await { screen.findViewById<T>(id)?.takeIf { it.isShown } }

    /**
     * Goes through view, so it waits for the label to be shown before reading it.
     */
    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * Idling the main looper after the click runs whatever the click posted, such as opening a
     * screen or a dialog, before the caller's next lookup.
     */
    private fun click(id: Int) = view<View>(id).performClick().also { ShadowLooper.idleMainLooper() }

    // The row of a list whose text contains the given words.
    private fun row(listId: Int, words: String): View = await {
        // The list is measured and laid out at 1080 by 4000 pixels on each poll so RecyclerView
        // binds child rows to search; only rows that fit in that height are children and can be
        // found, and a miss makes await try again.
        view<RecyclerView>(listId).let { list ->
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { words in texts(it) }
        }
    }

    /**
     * Depth-first, this joins the text of every TextView below the view with spaces, so words
     * split over a row's separate labels still match; views of other kinds add an empty string.
     */
    private fun texts(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is android.view.ViewGroup -> (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }
        else -> ""
    }

    private fun confirmDialog() {
        // Waits for the most recent dialog to be showing, since the click that raises it may only
        // post its display.
        val dialog: Dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        dialog.findViewById<View>(R.id.pmDialogPositiveTv)!!.performClick()
        // Idling runs the save or reset that the positive click starts on the main looper before
        // the caller asserts on its result.
        ShadowLooper.idleMainLooper()
    }

    @Before
    fun openTheWall() {
        StandInServer.start(0)
        initializeSdk()
        // setup() takes the activity through create, start and resume, so its views are attached
        // when the tests look them up.
        screen = Robolectric.buildActivity(ParentHomeScreen::class.java).setup().get()
    }

    @Test
    fun noticeShowsTheConfigurationAndAcceptAllSavesEverything() {
        // The ids go by position, not meaning: Accept All sits in pmSecondTv and Reject All in
        // pmFirstTv.
        assertEquals("Your Choice. Your Experience.", text(R.id.pmTitleTv))
        assertEquals("Accept All", text(R.id.pmSecondTv))
        assertEquals("Reject All", text(R.id.pmFirstTv))
        assertEquals("Manage Settings", text(R.id.pmThirdTv))
        // The header logo comes from the configuration's headerLogoUrl on the server.
        await { view<ImageView>(R.id.pmHeaderLogoIv).drawable }
        // Accepting asks for confirmation; after it the activity finishes.
        click(R.id.pmSecondTv)
        confirmDialog()
        assertTrue(screen.isFinishing)
        // The stored purposes are polled until non-empty, so the check does not race the save, and
        // must include purpose 1.
        assertTrue(await { LRPrivacyManager.getConsentData()?.purposesAllowed?.takeIf { it.isNotEmpty() } }.contains(1))
    }

    @Test
    fun noticeShowsEachStackWithItsPurposesThenThePurposesOutsideTheStacks() {
        // Clicking a stack row expands it; the row looked up next exists only after that
        // expansion. The last row looked up is a purpose outside the stacks.
        row(R.id.pmHomeRv, "Precise geolocation data, and identification").performClick()
        row(R.id.pmHomeRv, "Actively scan device characteristics")
        row(R.id.pmHomeRv, "Personalised advertising and content, advertising").performClick()
        row(R.id.pmHomeRv, "Measure advertising performance")
        row(R.id.pmHomeRv, "Create profiles to personalise content")
    }

    @Test
    fun backOnTheNoticeShowsTheBackDialog() {
        // Waits for the title so that back is pressed only once the notice is on screen.
        view<View>(R.id.pmTitleTv)
        // On the notice, back raises the save dialog instead of closing the activity.
        screen.onBackPressed()
        val dialog: Dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("Save Your Preferences", dialog.findViewById<TextView>(R.id.pmDialogTitleTv)!!.text.toString())
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun aPurposeSwitchDecidesWhatSaveAndExitStores() {
        // The third label opens Manage Settings, whose purpose list is pmPlFirstRv; on that screen
        // the same id carries Save and Exit.
        click(R.id.pmThirdTv)
        val switch = row(R.id.pmPlFirstRv, "Store and/or access").findViewById<SwitchCompat>(R.id.swGroup)!!
        switch.performClick()
        // The comparison holds whichever state the switch starts in: ConsentState follows the
        // switch at once, before anything is saved.
        assertEquals(switch.isChecked, 1 in ConsentState.purposesAllowed)
        assertEquals("Save and Exit", text(R.id.pmThirdTv))
        click(R.id.pmThirdTv)
        confirmDialog()
        assertTrue(screen.isFinishing)
        val saved = await { LRPrivacyManager.getConsentData()?.purposesAllowed }
        // After the confirmed save, the stored consent matches the switch's final state.
        assertEquals(switch.isChecked, 1 in saved)
    }

    @Test
    fun detailsOfAPurposeAndOfAVendorWithItsDisclosuresFromTheServer() {
        click(R.id.pmThirdTv)
        // Opening a purpose lists the vendors under a Vendors Requesting Consent row.
        row(R.id.pmPlFirstRv, "Store and/or access").performClick()
        assertTrue(texts(row(R.id.pmNewList, "Vendors Requesting Consent")).isNotEmpty())
        // Back returns to the purposes so the vendor tab can be chosen; the click then goes on the
        // vendor's name view, which opens its details.
        screen.onBackPressed()
        click(R.id.pmVendorTab)
        row(R.id.pmVlRecyclerView, "Rainfall Analytics").findViewById<View>(R.id.tvGroupName)!!.performClick()
        assertTrue(text(R.id.pmVdNameTv).startsWith("Rainfall Analytics"))
        // The disclosures appear only after their expandable title is clicked.
        click(R.id.tvVdDisclosureExpandableTitle)
        assertTrue(texts(row(R.id.rvVdDisclosure, "vendor")).contains("vendor1_id"))
    }

    @Test
    fun privacyInformationShowsTheAuditIdAndResetsIt() {
        click(R.id.pmThirdTv)
        click(R.id.pmHsSecondNavLink)
        row(R.id.rvManagePrivacy, "Audit ID").performClick()
        val before = LRPrivacyManagerHelper.getAuditId()
        // The ID shown on screen must equal the helper's; the reset asks for confirmation and then
        // shows a different ID.
        assertEquals(before, text(R.id.pmAuditCodeTv))
        click(R.id.pmAuditResetTv)
        confirmDialog()
        assertTrue(before != text(R.id.pmAuditCodeTv))
    }

    @Test
    fun theLegitimateInterestNoteShowsAndAPurposesTwoListsFoldApartAboveTheFooter() {
        click(R.id.pmThirdTv)
        // A publisher claiming consent and legitimate interest for purpose 10, which vendor 1 claims by
        // legitimate interest only: the first list holds the publisher's row alone.
        ConsentState.publisherConfig = PublisherConfiguration(true, listOf(10), listOf(10), name = "Publisher")
        // The publisher configuration is replaced after the purposes screen opens but before the
        // purpose is opened, so the purpose's lists are built from it.
        row(R.id.pmPlFirstRv, "Develop and improve").performClick()
        // The description ends with the legitimate-interest note, as the vendors tab's title does.
        row(R.id.pmNewList, "right to object")
        val list = view<RecyclerView>(R.id.pmNewList)
        // Reads every adapter item's view type, including rows not laid out, so folded and
        // unfolded lists can both be checked.
        fun types() = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }
        // Lays the list out 8000 pixels tall so the header's view holder exists. It then clicks
        // the header-th type 3 row counted from the adapter's start, so header 0 is the first such
        // row in the whole list.
        fun fold(header: Int) {
            list.measure(0, 0); list.layout(0, 0, 1080, 8000)
            val at = types().withIndex().filter { it.value == 3 }[header].index
            list.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<View>(R.id.pmPdFirstExpandableTitle)!!.performClick()
            ShadowLooper.idleMainLooper()
        }
        // Row types: 3 a list's header, 4 the publisher, 8 the vendors' label, 6 a vendor, 7 the IAB footer.
        assertEquals(listOf(3, 3, 7), types().takeLast(3))
        // Both lists start folded: [3, 3, 7]. fold(1) opens the second, adding publisher, vendors'
        // label and vendor: [3, 3, 4, 8, 6, 7]. fold(0) opens the first, which adds the publisher
        // row alone: [3, 4, 3, 4, 8, 6, 7]. A second fold(0) closes it again.
        fold(1)
        assertEquals(listOf(3, 3, 4, 8, 6, 7), types().takeLast(6))
        fold(0)
        assertEquals(listOf(3, 4, 3, 4, 8, 6, 7), types().takeLast(7))
        fold(0)
        assertEquals(listOf(3, 3, 4, 8, 6, 7), types().takeLast(6))
        // Back leaves the purpose detail so the vendor tab can be opened.
        screen.onBackPressed()
        click(R.id.pmVendorTab)
        row(R.id.pmVlRecyclerView, "right to object")
    }
}
