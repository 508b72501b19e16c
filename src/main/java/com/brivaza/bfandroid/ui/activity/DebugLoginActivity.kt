package com.brivaza.bfandroid.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brivaza.bfandroid.utils.ConstructIntent

/**
 * The debug build's login entry. It opens the same login screen as the release build and closes
 * itself.
 */
class DebugLoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(ConstructIntent.toLogin(this))
        finish()
    }
}
