/*
 * Shows short feedback on an Activity. It offers a long-duration snackbar with yellow text over
 * the window's content view, or a yes/no alert dialog that reports the choice to a callback as the
 * string yes or no.
 */
package com.braritro.pqb.library

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.R
import com.google.android.material.snackbar.Snackbar

public open class Message(caller: Context) {
    val context = caller
    /**
     * The cast throws ClassCastException at construction if the context is not an Activity.
     */
    val activity = caller as Activity
    val view = activity.getWindow().getDecorView().getRootView()
    val colorText = Color.YELLOW

    var snackbar: Snackbar? = null

    fun show(message: String) {
        this.snackbar = view?.let {
            Snackbar.make(
                it.findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_LONG
            )
        }
        val sbview = this.snackbar!!.view
        val textView = sbview.findViewById<TextView>(
            R.id.snackbar_text
        )
        textView.setTextColor(colorText);
        this.snackbar!!.show()
    }

    fun dialog(
        message: String? = "Confirm ?",
        action: (status: String) -> Unit
    ) {
        val msg = AlertDialog.Builder(context)
        // One listener serves both buttons: BUTTON_POSITIVE maps to yes, and any other which
        // value, here the negative button, maps to no.
        val dialogListener = DialogInterface.OnClickListener { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                action("yes")
            } else {
                action("no")
            }
        }
        msg.setMessage(message).setPositiveButton("Yes", dialogListener).setNegativeButton("No", dialogListener)
        msg.show()
    }

}
