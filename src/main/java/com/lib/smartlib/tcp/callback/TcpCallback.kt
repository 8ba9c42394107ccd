/*
 * Receives each result as an id, a numeric code and text.
 */
package com.lib.smartlib.tcp.callback

interface TcpCallback {
    fun onResult(id: Long, code: Int, text: String)
}
