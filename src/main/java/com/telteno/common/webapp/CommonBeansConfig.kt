/*
 * Declares an empty class with no members or logic.
 */
package com.telteno.common.webapp
class CommonBeansConfig
