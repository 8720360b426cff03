package dialog

import android.app.Activity

/**
 * Tells the user that Back leads nowhere here; its one button closes it.
 */
class BackDialog(
    activity: Activity,
    title: String?,
    body: String?,
    button: String?,
    fillColor: String?,
    strokeColor: String?,
    fontFamily: String,
    callback: ConsentDialog.Callback?
) : ConsentDialog(activity, title, body, button, null, fillColor, strokeColor, fontFamily, callback)
