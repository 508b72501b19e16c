package com.brivaza.bfcommon

/**
 * An app version as major.minor.patch. A version code holds it in its middle six digits, two per
 * part, after a leading prefix and before one trailing digit: 310301140 is 3.1.14.
 */
class Version : Comparable<Version> {
    private val major: Int
    private val minor: Int
    private val patch: Int

    constructor(versionCode: Int) {
        val version = (versionCode / 10) % 1_000_000
        major = version / 10_000
        minor = (version / 100) % 100
        patch = version % 100
    }

    /**
     * Parses a name such as "3.1.14". Missing or non-numeric parts count as 0.
     */
    constructor(name: String) {
        val parts = name.split(".").map { it.trim().toIntOrNull() ?: 0 }
        major = parts.getOrElse(0) { 0 }
        minor = parts.getOrElse(1) { 0 }
        patch = parts.getOrElse(2) { 0 }
    }

    override fun compareTo(other: Version): Int {
        return compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {
        fun convertVersionCodeToName(versionCode: Int): String {
            return Version(versionCode).toString()
        }
    }
}
