/*
 * Enumerates the two port kinds, HTTP and HTTPS.
 */
package com.telteno.fspms.proxy

enum class PortType { HTTP, HTTPS }
