/*
 * Starts the connector by running a PolicyManagerServer whose createServerStarter returns an
 * ElementsConnectorStarter, passing the command-line arguments through.
 */
package com.telteno.connector

import com.telteno.fspms.PolicyManagerServer
import com.telteno.fspms.ServerStarter

object ElementsConnector {

    @JvmStatic
    fun main(args: Array<String>) {
        val server = object : PolicyManagerServer() {
            override fun createServerStarter(): ServerStarter {
                return ElementsConnectorStarter()
            }
        }
        server.run(args)
    }
}
