/*
 * Shows a dialog built from one layout: onCreate finds the title, description and two button
 * views, sets their texts and font, colours the buttons and wires their clicks.
 */
package dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.selmemex.mobilesdk.R
import styling.ViewStyler

/**
 * A confirmation dialog: the positive button, filled with fillColor, calls the callback and
 * closes; the negative one, outlined with strokeColor, only closes. Without a negative text only
 * the positive button shows.
 */
open class ConsentDialog(
    activity: Activity,
    private val title: String?,
    private val description: String?,
    private val positive: String?,
    private val negative: String?,
    private val fillColor: String?,
    private val strokeColor: String?,
    private val fontFamily: String,
    private val callback: Callback?
) : Dialog(activity) {

    interface Callback {
        fun onConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removing the title bar must come before setContentView, as Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.lr_privacy_manager_dialog)
        val titleView = findViewById<TextView>(R.id.pmDialogTitleTv)!!
        val descriptionView = findViewById<TextView>(R.id.pmDialogDescTv)!!
        val positiveView = findViewById<TextView>(R.id.pmDialogPositiveTv)!!
        val negativeView = findViewById<TextView>(R.id.pmDialogNegativeTv)!!
        titleView.text = title.orEmpty()
        descriptionView.text = description.orEmpty()
        positiveView.text = positive.orEmpty()
        listOf(titleView, descriptionView, positiveView, negativeView).forEach { ViewStyler.applyFont(it, fontFamily) }
        (positiveView.background?.mutate() as? GradientDrawable)?.let { ViewStyler.setFillColor(it, fillColor) }
        ViewStyler.applyTextColor(negativeView, strokeColor)
        positiveView.setOnClickListener {
            // The dialog is dismissed before onConfirm runs, and nothing is called when the
            // callback is null.
            dismiss()
            callback?.onConfirm()
        }
        // Only null hides the negative button; an empty text still shows it.
        if (negative == null) {
            negativeView.visibility = View.GONE
        } else {
            negativeView.text = negative
            negativeView.setOnClickListener { dismiss() }
        }
    }
}
