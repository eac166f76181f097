/*
 * Exposes a key manager factory for configuring a TLS server.
 */
package com.telteno.fspms.https

import javax.net.ssl.KeyManagerFactory

interface TlsCredential {
    val keyManagerFactory: KeyManagerFactory
}
