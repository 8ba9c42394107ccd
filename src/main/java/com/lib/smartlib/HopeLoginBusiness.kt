package com.lib.smartlib

import com.lib.smartlib.callback.HttpCallback
import com.lib.smartlib.callback.ILoginCallback
import org.json.JSONObject

/**
 * 音乐云 登录: http 登录取得 token, 再用 token 打开 tcp 连接
 */
class HopeLoginBusiness private constructor() {
    @Volatile
    private var token: String? = null

    fun isLogin(): Boolean = token != null

    fun getToken(): String? = token

    /**
     * POSTs {"userId","account"} to /hopeApi/user/openLogin; an answer with code 100000 gives
     * object.token, which then opens the tcp link. onSuccess gets the answer text.
     */
    fun openLogin(userId: String, account: String, cb: ILoginCallback?) {
        val param = JSONObject()
        param.put("userId", userId)
        param.put("account", account)
        HopeSDK.getInstance().httpSend("/hopeApi/user/openLogin", param.toString(), object : HttpCallback {
            override fun onSuccess(s: String?) {
                try {
                    val json = JSONObject(s)
                    if (json.optLong("code") != 100000L) {
                        cb?.onFailure(json.optString("message", s))
                        return
                    }
                    val t = json.getJSONObject("object").getString("token")
                    if (!HopeSDK.getInstance().connect(t)) {
                        cb?.onFailure("tcp connect failed")
                        return
                    }
                    token = t
                    cb?.onSuccess(s)
                } catch (e: Exception) {
                    cb?.onFailure(e.toString())
                }
            }

            override fun onFailure(s: String?) {
                cb?.onFailure(s)
            }
        })
    }

    /**
     * Closes the tcp link and forgets the token.
     */
    fun logout(cb: ILoginCallback?) {
        HopeSDK.getInstance().disconnect()
        token = null
        cb?.onSuccess("logout")
    }

    companion object {
        private val instance = HopeLoginBusiness()

        @JvmStatic
        fun getInstance(): HopeLoginBusiness = instance
    }
}
