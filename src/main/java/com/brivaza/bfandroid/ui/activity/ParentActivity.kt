package com.brivaza.bfandroid.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.fragment.ContentContainerFragment
import com.brivaza.bfandroid.ui.fragment.MenuFragment
import com.brivaza.bfandroid.utils.ConstructFragment
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfcommon.Extras

/**
 * The main screen: a left drawer, the central content and a right drawer, each filled with a
 * fragment built from one of the three bundles of ConstructIntent.toParentActivity. pushContent
 * shows a new level of three fragments over the current one; popContent returns to the level
 * below.
 */
class ParentActivity : AppCompatActivity() {

    private lateinit var drawerLayout: DrawerLayout

    /**
     * Left, centre and right fragment of every level, the root first. Lower levels stay added,
     * hidden and paused, so their views (and a container's live player) live on until they are
     * shown again.
     */
    private val levels = ArrayList<List<Fragment>>()

    private val containerIds = intArrayOf(R.id.parentLeftDrawer, R.id.parentCenterContainer, R.id.parentRightDrawer)

    val isLeftDrawerOpen: Boolean
        get() = drawerLayout.isDrawerOpen(GravityCompat.START)

    val isRightDrawerOpen: Boolean
        get() = drawerLayout.isDrawerOpen(GravityCompat.END)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent)
        drawerLayout = findViewById(R.id.parentDrawerLayout)

        if (savedInstanceState == null) {
            pushContent(
                intent.getBundleExtra(Extras.LEFT_BUNDLE)!!,
                intent.getBundleExtra(Extras.CENTRAL_BUNDLE)!!,
                intent.getBundleExtra(Extras.RIGHT_BUNDLE)!!
            )
        } else {
            // The fragment manager has restored every level; find them again by their tags.
            repeat(savedInstanceState.getInt("levelCount")) { level ->
                levels.add(containerIds.indices.map { slot -> supportFragmentManager.findFragmentByTag(tag(level, slot))!! })
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("levelCount", levels.size)
    }

    /**
     * Closes an open drawer first. Otherwise back works as the header's back button: ignored while
     * navigation is locked, else the level is popped (and the activity finished at the root).
     */
    override fun onBackPressed() {
        when {
            isLeftDrawerOpen -> toggleLeftDrawer()
            isRightDrawerOpen -> toggleRightDrawer()
            !BFApplication.navigationLocked -> popContent()
        }
    }

    /**
     * The transaction is committed, not run at once, so the calling fragment is still attached
     * when this returns.
     */
    fun pushContent(left: Bundle, center: Bundle, right: Bundle) {
        val transaction = supportFragmentManager.beginTransaction()
        levels.lastOrNull()?.forEach { fragment ->
            transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED)
        }
        val level = listOf(left, center, right).map { ConstructFragment.fromBundle(it) }
        level.forEachIndexed { slot, fragment ->
            transaction.add(containerIds[slot], fragment, tag(levels.size, slot))
        }
        levels.add(level)
        transaction.commit()
    }

    /**
     * Removes the top level and shows the one below again; at the root it finishes the activity.
     */
    fun popContent() {
        if (levels.size <= 1) {
            finish()
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        levels.removeAt(levels.size - 1).forEach { transaction.remove(it) }
        levels.last().forEach { fragment ->
            transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        }
        transaction.commit()

        // Fragments set the swipe locks when their views are created, and the revealed level keeps
        // its views: the left drawer swipes open only at a menu level, the right one stays locked
        // (a live layout unlocks it again when it resumes).
        if (levels.last()[0] is MenuFragment) unlockLeftDrawerSwipe() else lockLeftDrawerSwipe()
        lockRightDrawerSwipe()
    }

    fun toggleLeftDrawer() = toggleDrawer(GravityCompat.START)

    fun toggleRightDrawer() = toggleDrawer(GravityCompat.END)

    /**
     * Locking only stops the swipe; toggle still opens the drawer.
     */
    fun lockLeftDrawerSwipe() = drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)

    fun unlockLeftDrawerSwipe() = drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START)

    fun lockRightDrawerSwipe() = drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)

    fun unlockRightDrawerSwipe() = drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END)

    fun disableLiveLinearPlayer() {
        (levels.lastOrNull()?.get(1) as? ContentContainerFragment)?.disableLiveLinearPlayer()
    }

    private fun toggleDrawer(gravity: Int) {
        if (drawerLayout.isDrawerOpen(gravity)) {
            drawerLayout.closeDrawer(gravity)
        } else {
            drawerLayout.openDrawer(gravity)
        }
    }

    private fun tag(level: Int, slot: Int) = "level$level/slot$slot"
}
