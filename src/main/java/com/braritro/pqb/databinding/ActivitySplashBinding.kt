/*
 * Inflates activity_splash with no parent and finds its message text, reload button and progress
 * bar once, at construction.
 */
package com.braritro.pqb.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.braritro.pqb.R

/**
 * View binding for activity_splash, written by hand as the build has no view binding generator.
 */
class ActivitySplashBinding(val root: LinearLayout) {
    val message: TextView = root.findViewById(R.id.message)
    val btnReload: Button = root.findViewById(R.id.btnReload)
    val loading: ProgressBar = root.findViewById(R.id.loading)

    companion object {
        // The cast requires a LinearLayout root in activity_splash; any other root type makes
        // inflate throw.
        fun inflate(inflater: LayoutInflater) =
            ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null) as LinearLayout)
    }
}
