/*
 * Holds process-wide mutable settings in a companion object: server addresses, page limit, session
 * token, uid and user, and the key names for cached values. Api reads API_KEY, TOKEN and UID on
 * every request.
 */
package com.braritro.pqb.config

import com.braritro.pqb.model.UserModel

class GlobalConfig {
    companion object {
        public var BASE_URL: String = "https://app.example"
        public var API_KEY: String = "YOUR_API_KEY"
        /**
         * Built once from BASE_URL when the companion initialises, so reassigning BASE_URL later
         * leaves this and FILE_URL unchanged.
         */
        public var API_URL: String = "${BASE_URL}/api/mobile/"
        public var FILE_URL: String = "${BASE_URL}/file/"
        public var LIMIT: Int = 10
        public var TOKEN: String = ""
        public var UID: String = ""
        public var USER: UserModel? = null
        public var SCALE_DP: Float = 0.0f
        public var FIREBASE_ID: String = "-"
        public var CACHE_SLIDE_INTRO: String = "RUN_SLIDE_INTRO"
        public var CACHE_AUTH: String = "AUTH"
        public var CACHE_AUTH_USERNAME: String = "username"
        public var CACHE_AUTH_PASSWORD: String = "password"

        public var MESSAGE_ERROR_CONNECTION: String = "Error connection, Please try again."
    }
}
