/*
 * Wraps one BFSection as an entry in a notification settings list.
 */
package com.brivaza.bfandroid.ui.fragment

import com.brivaza.bfsdk.models.api.BFSection

class NotificationSection(val section: BFSection)
