/*
 * Formats a product and version as product/version, for example app/1.0.
 */
package com.telteno.common.http

import com.telteno.commons.java.util.version.FscVersion

class UserAgent(private val product: String, private val version: FscVersion) {
    override fun toString() = "$product/$version"
}
