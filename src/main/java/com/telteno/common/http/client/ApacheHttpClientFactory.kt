/*
 * Creates an empty basic credentials provider or a default Apache client builder.
 */
package com.telteno.common.http.client

import org.apache.http.client.CredentialsProvider
import org.apache.http.impl.client.*

object ApacheHttpClientFactory {
    fun credentialsProvider(): CredentialsProvider = BasicCredentialsProvider()

    fun createPoolingHttpClient(): HttpClientBuilder = HttpClients.custom()
}
