/*
 * Starts a server and returns its running Spring application context.
 */
package com.telteno.fspms

import org.springframework.context.ConfigurableApplicationContext

interface ServerStarter {
    fun start(): ConfigurableApplicationContext
}
