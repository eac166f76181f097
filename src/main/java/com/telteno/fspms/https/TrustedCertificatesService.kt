/*
 * Declares an empty class without members or behaviour.
 */
package com.telteno.fspms.https
class TrustedCertificatesService
