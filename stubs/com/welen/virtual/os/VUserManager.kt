// Stand-in for the virtualization engine's user manager: it keeps the virtual users it is given.
package com.welen.virtual.os

class VUserInfo(val id: Int, val name: String, val flags: Int)

class VUserManager private constructor() {
    private val users = HashMap<Int, VUserInfo>()

    fun getUserInfo(userId: Int): VUserInfo? = users[userId]

    fun createUserByUserId(name: String, userId: Int, flags: Int): VUserInfo =
        VUserInfo(userId, name, flags).also { users[userId] = it }

    companion object {
        private val manager = VUserManager()
        fun get() = manager
    }
}
