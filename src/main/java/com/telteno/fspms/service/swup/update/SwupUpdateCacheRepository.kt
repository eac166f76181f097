/*
 * Declares a class whose only member is a nested abstract connection consumer.
 */
package com.telteno.fspms.service.swup.update

import java.sql.Connection
import java.util.function.Consumer

class SwupUpdateCacheRepository {
    abstract class SwupUpdateCheck : Consumer<Connection>
}
