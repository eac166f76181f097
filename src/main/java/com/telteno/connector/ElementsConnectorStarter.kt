package com.telteno.connector

import com.telteno.fspms.PolicyManagerProxyStarter

/**
 * Supplies ElementsConnectorConfig as the application configuration class for
 * PolicyManagerProxyStarter's startup.
 */
class ElementsConnectorStarter : PolicyManagerProxyStarter() {

    override fun getApplicationConfiguration(): Class<*> {
        return ElementsConnectorConfig::class.java
    }
}
