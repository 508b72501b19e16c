/*
 * Three configuration kinds; declaration order fixes each value's ordinal.
 */
package com.brivaza.bfcommon

enum class ConfigType {
    Release,
    Debug,
    Redirect
}
