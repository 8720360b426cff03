package consent.ui

/** Taps on a details screen's title and its consent and legitimate-interest switches. */
interface BackClickListener {
    fun onBackClick()
    fun onConsentStateChanged(consentInitialState: Boolean)
    fun onLegIntStateChanged(legIntInitialState: Boolean)
}

/** Taps on the header of one of a details screen's collapsible lists (1 or 2). */
interface ConsentStateListener {
    fun onShowHideList(position: Int)
}

/** A vendor row of the vendors list: its name opens the details, its switch sets the consent. */
interface SwitchListener {
    fun onItemClicked(position: Int)
    fun onSwitchClicked(position: Int, isChecked: Boolean)
}

/** The publisher row of the vendors list. */
interface PublisherListener {
    fun onPublisherClicked()
    fun onPublisherSwitchClicked(isChecked: Boolean)
}
