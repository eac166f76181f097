/*
 * Creates a new default Reactor Netty HttpClient on every call.
 */
package com.telteno.fspms.config

import reactor.netty.http.client.HttpClient

class WebClientFactory {
    fun swupInetClient(): HttpClient = HttpClient.create()
}
