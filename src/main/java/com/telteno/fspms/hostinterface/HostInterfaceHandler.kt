package com.telteno.fspms.hostinterface

import com.telteno.fspms.proxy.controllers.welcome.WelcomeProxyController

import io.netty.handler.codec.http.*

import java.util.function.BiFunction

import org.reactivestreams.Publisher

import reactor.core.publisher.Mono
import reactor.netty.http.server.*

class HostInterfaceHandler(
        private val welcomeProxyController: WelcomeProxyController,
        private val swupUpdateController: SwupUpdateController,
        private val exceptionHandler: HostInterfaceExceptionHandler
) : BiFunction<HttpServerRequest, HttpServerResponse, Publisher<Void>> {

    override fun apply(request: HttpServerRequest, response: HttpServerResponse): Publisher<Void> {
        val uri = request.uri()
        return when {
            // Any method qualifies here. A failed download yields an empty response with the
            // mapped status, so an upstream 404 becomes 502.
            uri.startsWith("http://") -> swupUpdateController.update(uri)
                    .flatMap { response.sendByteArray(Mono.just(it)).then() }
                    .onErrorResume { response.status(exceptionHandler.statusOf(it)).send() }
            // Only origin-form GET / reaches this branch, so POST / gets 404.
            request.method() == HttpMethod.GET && uri == "/" ->
                response.sendString(Mono.just(welcomeProxyController.welcomePage()))
            else -> response.status(HttpResponseStatus.NOT_FOUND).send()
        }
    }
}
