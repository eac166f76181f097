/*
 * Declares an interface with no members.
 */
package com.telteno.fspms.notification

interface EventSender
