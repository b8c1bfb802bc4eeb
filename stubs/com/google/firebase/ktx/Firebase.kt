// Stand-in for Firebase's KTX entry point object `Firebase`, which extensions hang off.
package com.google.firebase.ktx

object Firebase
