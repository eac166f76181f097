/*
 * Declares an empty class with no members or behaviour.
 */
package com.telteno.fspms.proxy
class ProxyDbConfig
