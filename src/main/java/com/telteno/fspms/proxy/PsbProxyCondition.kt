/*
 * Matches unless psbProxy is exactly "false"; an absent property matches, since null differs from
 * "false".
 */
package com.telteno.fspms.proxy

import org.springframework.context.annotation.Condition

class PsbProxyCondition : Condition by Condition({ context, _ -> context.environment.getProperty("psbProxy") != "false" })
