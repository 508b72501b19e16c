/*
 * Five access check kinds; declaration order fixes their ordinals and the order of values().
 */
package com.brivaza.bfsdk.viewmodels

enum class AccessChecks {
    Login,
    Geo,
    Purchase,
    Authentication,
    Concurrency
}
