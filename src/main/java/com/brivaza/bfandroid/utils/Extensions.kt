/*
 * Gives a fragment typed access to its hosting ParentActivity. It throws if the fragment is
 * detached or hosted elsewhere.
 */
package com.brivaza.bfandroid.utils

import androidx.fragment.app.Fragment

import com.brivaza.bfandroid.ui.activity.ParentActivity

val Fragment.parentActivity: ParentActivity
    get() = activity!! as ParentActivity
