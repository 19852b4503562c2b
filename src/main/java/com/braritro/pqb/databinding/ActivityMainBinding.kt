/*
 * Inflates activity_main with no parent and finds its WebView once, at construction; the root cast
 * throws if the layout's root is not a LinearLayout.
 */
package com.braritro.pqb.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.LinearLayout
import com.braritro.pqb.R

/**
 * View binding for activity_main, written by hand as the build has no view binding generator.
 */
class ActivityMainBinding(val root: LinearLayout) {
    val webview: WebView = root.findViewById(R.id.webview)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null) as LinearLayout)
    }
}
