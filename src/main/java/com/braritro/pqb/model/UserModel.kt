/*
 * Holds the id and token of a signed-in user, both nullable.
 */
package com.braritro.pqb.model

class UserModel {
    var id: String? = null
    var token: String? = null
}
