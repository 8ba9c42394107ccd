/*
 * Login result: onSuccess or onFailure, each with optional text.
 */
package com.lib.smartlib.callback

interface ILoginCallback {
    fun onSuccess(s: String?)
    fun onFailure(s: String?)
}
