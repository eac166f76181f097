/*
 * Downloads a URL with a client taken per subscription and fails non-2xx responses with
 * IOException. On success it logs the size and adds it to a byte counter.
 */
package com.telteno.fspms.service.cache

import com.telteno.fspms.service.counter.*

import java.io.IOException

import org.slf4j.Logger

import reactor.core.publisher.Mono
import reactor.netty.http.client.HttpClient

class UrlDownloaderImpl(
        private val logger: Logger,
        private val clientSupplier: () -> HttpClient,
        private val counterRepository: CounterRepository,
        private val counter: Counter
) : UrlDownloader {

    /**
     * defer runs the supplier and the request anew for each subscription, and nothing happens
     * before one.
     */
    override fun download(url: String): Mono<ByteArray> = Mono.defer {
        clientSupplier().get().uri(url).responseSingle { response, body ->
            if (response.status().code() / 100 == 2) body.asByteArray() else Mono.error(IOException("$url: ${response.status()}"))
        }
    }.doOnNext {
        logger.info("Downloaded {} bytes from {}", it.size, url)
        counterRepository.increment(counter, it.size.toLong())
    }
}
