/*
 * Supplies TLS server keys. It reuses the stored entry while its certificate is valid at the
 * clock's instant, and otherwise enrolls a new one and stores it.
 */
package com.telteno.fspms.https

import java.security.KeyStore
import java.security.cert.X509Certificate
import java.time.Clock
import java.util.Date

import javax.net.ssl.KeyManagerFactory

class MasterTlsCredential(
        private val repository: TlsCredentialRepository,
        private val enrollmentService: CertificateEnrollmentService,
        private val clock: Clock
) : TlsCredential {

    override val keyManagerFactory: KeyManagerFactory
        get() {
            val entry = repository.credential
                    ?.takeIf { runCatching { (it.certificate as X509Certificate).checkValidity(Date.from(clock.instant())) }.isSuccess }
                    ?: enrollmentService.enroll().also { repository.credential = it }
            val password = CharArray(0)
            // Every read builds a fresh in-memory PKCS12 store with alias tls and an empty
            // password for both the store and the key manager.
            val keyStore = KeyStore.getInstance("PKCS12").apply { load(null); setEntry("tls", entry, KeyStore.PasswordProtection(password)) }
            return KeyManagerFactory.getInstance("PKIX").apply { init(keyStore, password) }
        }
}
