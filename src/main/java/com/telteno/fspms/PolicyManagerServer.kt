/*
 * Starts the subclass's server, then blocks forever by joining the current thread.
 */
package com.telteno.fspms

abstract class PolicyManagerServer {
    abstract fun createServerStarter(): ServerStarter

    fun run(args: Array<String>) {
        createServerStarter().start()
        Thread.currentThread().join()
    }
}
