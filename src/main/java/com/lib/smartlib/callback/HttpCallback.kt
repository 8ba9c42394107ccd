/*
 * Receives an http result: the success body or the failure text.
 */
package com.lib.smartlib.callback

interface HttpCallback {
    fun onSuccess(s: String?)
    fun onFailure(s: String?)
}
