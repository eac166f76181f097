/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.telteno.common.guts2

class Guts2Config
