package com.lib.smartlib.tcp

/**
 * Fixed values of the music cloud protocol.
 */
object Constants {
    const val CHARSET_UT = "UTF-8"

    /** Command code of the token frame sent on every new session. */
    const val CODE_AUTH = 1

    /** Command code of the heartbeat frame sent when the session is idle. */
    const val CODE_HEARTBEAT = 2

    /** Error reported when the link is lost or cannot be opened. */
    const val ERROR_DISCONNECTED = 30000

    /** Connect attempts after which no further start is made. */
    const val MAX_RETRY = 103
}
