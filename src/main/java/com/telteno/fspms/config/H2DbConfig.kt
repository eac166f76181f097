/*
 * Creates an H2 pool at dbUrl or at a local file, running classpath schema.sql whenever a
 * connection opens.
 */
package com.telteno.fspms.config

import org.h2.jdbcx.JdbcConnectionPool
import org.springframework.context.annotation.*

@Configuration
open class H2DbConfig {
    @Bean(destroyMethod = "dispose")
    open fun dataSource(): JdbcConnectionPool = JdbcConnectionPool.create(
            System.getProperty("dbUrl", "jdbc:h2:./connector-db") + ";INIT=RUNSCRIPT FROM 'classpath:schema.sql'", "sa", "")
}
