// Stand-in for Firebase Auth: no sign-in service here. The current user is always the one local user.
package com.google.firebase.auth

class FirebaseAuth private constructor() {
    /**
     * Never null here, unlike the real one, which is null before sign-in.
     */
    val currentUser: FirebaseUser? = FirebaseUser("local")

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser(val uid: String)
