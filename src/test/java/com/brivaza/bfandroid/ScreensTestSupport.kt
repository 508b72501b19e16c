package com.brivaza.bfandroid

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.activity.SplashActivity
import com.brivaza.bfcommon.BFAlertDialog
import com.brivaza.bfcommon.BFApplication
import com.brivaza.idleUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as a device does (SplashActivity loads the config) and builds the ParentActivity it
 * asks for; [beforeMain] runs between the two.
 */
fun startParentActivity(beforeMain: () -> Unit = {}): ParentActivity {
    BFApplication.navigationLocked = false
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
    var next: Intent? = null
    // Skips what an earlier start left queued (e.g. its location permission request).
    idleUntil(60_000) { next = shadowOf(app).nextStartedActivity; next?.component?.className == ParentActivity::class.java.name }
    beforeMain()
    return Robolectric.buildActivity(ParentActivity::class.java, next).setup().get()
}

/** The fragment in [slot] (0 left, 1 centre, 2 right) of the top level. */
@Suppress("UNCHECKED_CAST")
fun <T : Fragment> ParentActivity.top(slot: Int): T {
    val level = supportFragmentManager.fragments.mapNotNull { it.tag?.removePrefix("level")?.substringBefore('/')?.toIntOrNull() }.max()
    return supportFragmentManager.findFragmentByTag("level$level/slot$slot") as T
}

/** Lays the window out at phone size, so recycler and list views bind their rows and image loads learn their size. */
fun Activity.layOut() {
    val root = window.decorView
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 1920)
    root.viewTreeObserver.dispatchOnPreDraw()
}

/**
 * Draws the window frame by frame for [ms] of looper time: a drawer slides open or shut only while
 * it is drawn.
 */
fun Activity.drawFrames(ms: Long = 1000) {
    val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
    repeat((ms / 16).toInt()) {
        layOut()
        window.decorView.draw(canvas)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }
}

/** Texts of the visible TextViews under this view, in layout order. */
fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The first TextView under this view showing [text]. */
fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** Title and message of the alert shown through BFApplication.showAlert on [fm], or null. */
fun alertIn(fm: FragmentManager): Pair<String?, String?>? {
    val dialog = fm.findFragmentByTag("AlertDialog") as? DialogFragment ?: return null
    return dialog.requireArguments().getString(BFAlertDialog.KEY_TITLE) to dialog.requireArguments().getString(BFAlertDialog.KEY_MESSAGE)
}
