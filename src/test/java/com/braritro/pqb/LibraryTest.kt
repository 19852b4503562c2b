/*
 * Runs Cache and Message.dialog against a set-up MainActivity under Robolectric. The cache test
 * shows that set replaces a key's value, unset removes one key, clear with a group name removes
 * only that group's keys, and clear with no name removes the rest. The dialog test shows the
 * dialog displaying the given text, with the positive button answering yes and the negative button
 * answering no.
 */
package com.braritro.pqb

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.braritro.pqb.library.Cache
import com.braritro.pqb.library.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Cache and Message.dialog in a launched activity. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * JUnit makes a new test instance per method, so each test gets a freshly built activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun cacheStoresReplacesAndClears() {
        val cache = Cache(activity)
        cache.set("username", "AUTH", "budi")
        cache.set("username", "AUTH", "siti")
        cache.set("password", "AUTH", "rahasia")
        cache.set("intro", "SLIDE", "done")
        assertEquals("siti", cache.get("username"))
        assertNull(cache.get("missing"))

        cache.unset("password")
        assertNull(cache.get("password"))
        assertEquals("siti", cache.get("username"))

        cache.clear("AUTH")
        assertNull(cache.get("username"))
        assertEquals("done", cache.get("intro"))

        cache.clear()
        assertNull(cache.get("intro"))
    }

    @Test
    fun dialogAnswersYesOrNo() {
        val answers = mutableListOf<String>()
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            Message(activity).dialog("Hapus data?") { answers.add(it) }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Hapus data?", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text)
            dialog.getButton(button).performClick()
            // Runs the click handling that the dialog posts to the main looper, so the answer is
            // recorded before the next dialog opens.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("yes", "no"), answers)
    }
}
