/*
 * Holds the host and port of an upstream HTTP proxy.
 */
package com.telteno.common.http

class ProxySetting(val host: String, val port: Int)
