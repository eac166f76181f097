/*
 * Fetches bytes over HTTP from paths resolved against a base URI. The factory builds one Apache
 * client with the given credentials provider, and every fetch shares it. Any status outside 2xx
 * becomes an IOException.
 */
package com.telteno.common.guts2.download

import java.io.IOException
import java.net.URI

import org.apache.http.client.CredentialsProvider
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.HttpClientBuilder
import org.apache.http.util.EntityUtils

interface Guts2UpdatesSource {
    @Throws(IOException::class)
    fun fetch(path: String): ByteArray

    companion object {
        fun updatesSource(uri: URI, httpClientBuilder: HttpClientBuilder, credentialsProvider: CredentialsProvider): Guts2UpdatesSource {
            val client = httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider).build()
            return object : Guts2UpdatesSource {
                // Statuses are grouped by integer division on the hundreds digit, so 204 passes
                // while 302 or 404 throw.
                override fun fetch(path: String): ByteArray = client.execute(HttpGet(uri.resolve(path))) { response ->
                    if (response.statusLine.statusCode / 100 != 2) throw IOException("$uri$path: ${response.statusLine}")
                    EntityUtils.toByteArray(response.entity)
                }
            }
        }
    }
}
