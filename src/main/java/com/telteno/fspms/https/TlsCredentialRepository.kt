/*
 * Holds at most one TLS key entry in memory, null until it is assigned.
 */
package com.telteno.fspms.https

import java.security.KeyStore

class TlsCredentialRepository {
    var credential: KeyStore.PrivateKeyEntry? = null
}
