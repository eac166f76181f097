/*
 * Declares an empty class with no members or behaviour.
 */
package com.telteno.fspms.guts2

class Guts2Server
