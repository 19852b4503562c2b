/*
 * Inflates activity_login and finds its username, password, login button and message views once,
 * at construction, keeping them beside the root.
 */
package com.braritro.pqb.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.braritro.pqb.R

/**
 * View binding for activity_login, written by hand as the build has no view binding generator.
 */
class ActivityLoginBinding(val root: LinearLayout) {
    val username: EditText = root.findViewById(R.id.username)
    val password: EditText = root.findViewById(R.id.password)
    val btnLogin: Button = root.findViewById(R.id.btnLogin)
    val message: TextView = root.findViewById(R.id.message)

    companion object {
        // Inflating with no parent drops the root's layout_ attributes, and the cast throws if the
        // layout's root isn't a LinearLayout.
        fun inflate(inflater: LayoutInflater) =
            ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null) as LinearLayout)
    }
}
