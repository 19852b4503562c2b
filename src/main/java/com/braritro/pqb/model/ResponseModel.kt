/*
 * Holds a reply's success flag, message and optional user, all nullable.
 */
package com.braritro.pqb.model

class ResponseModel {
    var success: Boolean? = null
    var message: String? = null
    var user: UserModel? = null
}
