/*
 * Wraps a version string taken from a class's package manifest, or "unknown" when there is none.
 */
package com.telteno.commons.java.util.version

class FscVersion(private val version: String) {
    override fun toString() = version

    companion object {
        fun versionOf(type: Class<*>) = FscVersion(type.`package`.implementationVersion ?: "unknown")
    }
}
