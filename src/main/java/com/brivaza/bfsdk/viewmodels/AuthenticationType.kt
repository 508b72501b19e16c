/*
 * Two authentication kinds; declaration order makes Token ordinal 0 and Code ordinal 1.
 */
package com.brivaza.bfsdk.viewmodels

enum class AuthenticationType {
    Token,
    Code
}
