// Stand-in for Firebase Analytics' FirebaseAnalytics: the app only obtains it.
package com.google.firebase.analytics

/**
 * Has no logEvent or other methods, unlike the real class.
 */
class FirebaseAnalytics internal constructor()
