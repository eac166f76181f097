/*
 * Declares an empty class that has no members or behaviour.
 */
package com.telteno.fspms.hostinterface
class DownloadLimitGuard
