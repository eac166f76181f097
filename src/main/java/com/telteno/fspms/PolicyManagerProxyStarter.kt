/*
 * Starts a Spring context from a subclass's configuration class and closes it through a JVM
 * shutdown hook.
 */
package com.telteno.fspms

import org.springframework.context.annotation.AnnotationConfigApplicationContext

abstract class PolicyManagerProxyStarter : ServerStarter {
    abstract fun getApplicationConfiguration(): Class<*>

    override fun start() = AnnotationConfigApplicationContext(getApplicationConfiguration()).apply { registerShutdownHook() }
}
