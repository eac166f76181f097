/*
 * Declares an empty class with no members or behaviour.
 */
package com.telteno.fspms.https
class CertificateRepository
