package com.brivaza.bfsdk.player

import com.brivaza.bfsdk.adapters.PlayerInstance

/**
 * Told of every PlayerInstance state transition, with the state left and the state entered.
 */
abstract class StateChangeListener {
    abstract fun onStateChange(oldState: PlayerInstance.PlayerState, newState: PlayerInstance.PlayerState)
}
