/*
 * Downloads a URL's body as bytes in a lazy Mono.
 */
package com.telteno.fspms.service.cache

import reactor.core.publisher.Mono

interface UrlDownloader {
    fun download(url: String): Mono<ByteArray>
}
