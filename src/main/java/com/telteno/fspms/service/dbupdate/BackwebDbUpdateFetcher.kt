/*
 * Declares an empty class that holds no members or behaviour.
 */
package com.telteno.fspms.service.dbupdate
class BackwebDbUpdateFetcher
