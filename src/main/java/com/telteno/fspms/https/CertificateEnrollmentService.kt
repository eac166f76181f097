/*
 * Creates a new RSA key pair and a self-signed certificate for it, valid for one year from the
 * call.
 */
package com.telteno.fspms.https

import java.math.BigInteger
import java.security.*
import java.util.Date

import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.*
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

class CertificateEnrollmentService {
    fun enroll(): KeyStore.PrivateKeyEntry {
        val keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair()
        val name = X500Name("CN=Elements Connector")
        val now = System.currentTimeMillis()
        // Subject and issuer share one name, and the serial is the millisecond clock. The validity
        // of 365 × 86,400,000 = 31,536,000,000 ms overflows Int, hence the Long literal.
        val certificate = JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), Date(now), Date(now + 365 * 86_400_000L), name, keyPair.public)
                .build(JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private))
        return KeyStore.PrivateKeyEntry(keyPair.private, arrayOf(JcaX509CertificateConverter().getCertificate(certificate)))
    }
}
