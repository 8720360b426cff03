package transparency

/**
 * The publisher's own consent and legitimate-interest answers.
 */
class TransparencyConsents(private val consent: Boolean, private val legIntConsent: Boolean) {
    fun hasConsent(): Boolean = consent
    fun hasLegIntConsent(): Boolean = legIntConsent
}
