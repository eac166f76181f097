/*
 * Base for Spring configurations of the host interface. Subclasses supply the user agent and the
 * HTTP server, which receives the handler built here from the welcome, update and error-mapping
 * beans.
 */
package com.telteno.fspms.proxy.controllers

import com.telteno.common.http.UserAgent
import com.telteno.fspms.hostinterface.*
import com.telteno.fspms.proxy.controllers.welcome.WelcomeProxyController
import com.telteno.fspms.utils.reactive.NettyHttpServer

import org.springframework.context.annotation.Bean

abstract class ProxyBaseConfiguration {
    abstract fun userAgent(): UserAgent

    @Bean
    abstract fun httpServer(handler: HostInterfaceHandler): NettyHttpServer

    @Bean
    open fun hostInterfaceHandler(welcome: WelcomeProxyController, swupUpdates: SwupUpdateController,
                                  exceptionHandler: HostInterfaceExceptionHandler) =
            HostInterfaceHandler(welcome, swupUpdates, exceptionHandler)
}
