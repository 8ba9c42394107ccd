/*
 * Serializable message model whose fields all start null except status, which starts at zero and
 * changes only through setStatus.
 */
package com.lib.smartlib.tcp.model

import java.io.Serializable

class TcpMessage : Serializable {
    private val serialVersionUID: Long = 4666326960908432088L

    var kind: Byte? = null

    var code: Int? = null

    var text: String? = null

    var length: Int? = null

    var timestamp: Long? = null

    private var status: Byte = 0

    fun getStatus(): Byte? = status

    fun setStatus(status: Byte) {
        this.status = status
    }

    var label: String? = null

    var level: Byte? = null
}
