/*
 * Global TCP settings: host and port are writable anywhere, the rest only inside the companion.
 */
package com.lib.smartlib.tcp

class TcpConfig {

    companion object {
        var host: String = "tcp.service.example"

        var port: Int = 6666

        var bufferSize: Int = 1024
            private set

        var charset: String = "UTF-8"
            private set

        val isDebug:Boolean = false
    }
}
