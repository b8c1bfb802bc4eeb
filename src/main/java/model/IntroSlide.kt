/*
 * Immutable content of one intro page; icon is a drawable resource id.
 */
package model

data class IntroSlide(val title: String, val description: String, val icon: Int)
