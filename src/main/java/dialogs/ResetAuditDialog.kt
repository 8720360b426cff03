package dialogs

import android.app.Activity
import dialog.ConsentDialog

/**
 * Asks before the audit id is reset; the positive button calls the listener.
 */
class ResetAuditDialog(
    activity: Activity,
    title: String?,
    message: String?,
    positive: String?,
    negative: String?,
    positiveColor: String?,
    negativeColor: String?,
    fontName: String,
    listener: ResetListener
) : ConsentDialog(activity, title, message, positive, negative, positiveColor, negativeColor, fontName,
    object : Callback {
        override fun onConfirm() = listener.onReset()
    }) {

    interface ResetListener {
        fun onReset()
    }
}
