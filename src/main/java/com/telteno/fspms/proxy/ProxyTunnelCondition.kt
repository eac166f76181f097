/*
 * Matches only when the Spring environment contains the proxyTunnelPort property.
 */
package com.telteno.fspms.proxy

import org.springframework.context.annotation.Condition

class ProxyTunnelCondition : Condition by Condition({ context, _ -> context.environment.containsProperty("proxyTunnelPort") })
