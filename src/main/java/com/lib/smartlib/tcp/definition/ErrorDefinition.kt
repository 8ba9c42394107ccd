/*
 * Describes an error source as a nullable numeric code and a message.
 */
package com.lib.smartlib.tcp.definition

interface ErrorDefinition {
    fun getCode(): Int?
    fun getMessage(): String?
}
