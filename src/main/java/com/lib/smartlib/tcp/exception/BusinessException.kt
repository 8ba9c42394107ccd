/*
 * A runtime exception built from an ErrorDefinition, taking its message and code. Its stack trace
 * is requested at construction, but printing it and logging the code and message as JSON happen
 * only when TcpConfig.isDebug is set.
 */
package com.lib.smartlib.tcp.exception

import android.util.Log
import com.lib.smartlib.tcp.TcpConfig
import com.lib.smartlib.tcp.definition.ErrorDefinition
import org.json.JSONObject

class BusinessException(definition: ErrorDefinition) : RuntimeException(definition.getMessage()) {
    private var code: Int? = definition.getCode()

    init {
        printStackTrace()
    }

    override fun printStackTrace() {
        if (TcpConfig.isDebug) {
            super.printStackTrace()
            val json: JSONObject = JSONObject()
            json.put("code", code)
            json.put("message", message)
            Log.e("BussinessException", json.toString())

        }
    }

    companion object {
        private const val serialVersionUID = -5887614766085105133L
    }

}
