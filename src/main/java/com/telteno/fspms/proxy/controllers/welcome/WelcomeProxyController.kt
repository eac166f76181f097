/*
 * Returns a newline-terminated welcome line naming the user agent.
 */
package com.telteno.fspms.proxy.controllers.welcome

import com.telteno.common.http.UserAgent

class WelcomeProxyController(private val userAgent: UserAgent) {
    fun welcomePage() = "Elements Connector ($userAgent)\n"
}
