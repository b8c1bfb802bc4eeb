/*
 * Runs an introduction screen that pages through three fixed slides in a ViewPager2, with a row of
 * image indicators and a button whose label changes on the last page. Page changes, whether from
 * swiping or from the Next button, go through one page callback that redraws the indicators and
 * relabels the button. Next moves forward one page; on the last page it either shows an ad through
 * the helper or starts MainSplash, while Skip starts MainSplash from any page. The views are
 * looked up in onCreate before any listener can read them.
 */
package com.brirora.alarmdonttouchmyphone.intro

import adapter.SlidesAdapter
import ads.AdHelper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.viewpager2.widget.ViewPager2
import com.brirora.alarmdonttouchmyphone.MainSplash
import com.brirora.alarmdonttouchmyphone.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import model.IntroSlide

class Main : AppCompatActivity() {
    lateinit var introSliderViewPager: ViewPager2
    lateinit var buttonNext : Button
    private lateinit var analytics: FirebaseAnalytics
    lateinit var textSkipIntro: TextView
    lateinit var indicatorContainer : LinearLayout
    lateinit  var nativeAdsContainer : LinearLayout
    private var adHelper: AdHelper? = null
    private var adShown = false
    /**
     * Three slides give indices 0 to 2; the item count of 3 is what the Next and label checks
     * compare against.
     */
    private val slidesAdapter = SlidesAdapter(
        listOf(
            IntroSlide(
                "Charger UnPlug\nDetection",
                "Charger UnPlug Detection Feature, Alerting you instantly when your device is disconnect from power",
                R.drawable.ic_charger
            ),
            IntroSlide(
                "Full Battery \nDetection",
                "Receive alerts when battery is fully charged with our app's Full Battery Detection Feature",
                R.drawable.ic_battery
            ),
            IntroSlide(
                "Don't Touch \nMy Phone",
                "Streaming media is multimedia that is constantly received by and presented to an end-user.",
                R.drawable.ic_phone
            )
        )
    )

    private fun onNextClicked(view: View) {
        // On page 1 of 3, 1 + 1 < 3 holds, so it moves to page 2 and sets the label to "LET'S GO";
        // on page 2 the check fails and the end branch runs.
        if (introSliderViewPager.currentItem + 1 < slidesAdapter.itemCount) {
            introSliderViewPager.currentItem++

            buttonNext.text =
                if (introSliderViewPager.currentItem == slidesAdapter.itemCount - 1) {
                    "LET'S GO"
                } else {
                    "NEXT"
                }
        } else {
            // An ad is shown only when adShown is true and a helper exists; the return then keeps
            // MainSplash from being started here.
            if (adShown) {
                val helper = adHelper
                if (helper != null) {
                    helper.show(this)
                    return
                }
            }
            // This activity is not finished, so it stays on the back stack under MainSplash.
            val intent = Intent(applicationContext, MainSplash::class.java)
            startActivity(intent)

        }
    }
    private fun onSkipClicked(view: View) {
        startActivity(Intent(applicationContext, MainSplash::class.java))
    }


    /**
     * Exactly one indicator, the child at index position, gets the active drawable. A position
     * outside the child range leaves all of them inactive.
     */
    private fun updateIndicators(position: Int) {
        val childCount = indicatorContainer.childCount
        for (index in 0 until childCount) {
            // Every child of the container must be an ImageView, or this cast throws.
            val imageView: ImageView = indicatorContainer[index] as ImageView
            imageView.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext, if (index == position) R.drawable.indicator_active else R.drawable.indicator_inactive
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        analytics = Firebase.analytics
        indicatorContainer  = findViewById(R.id.indicatorContainer)
        nativeAdsContainer = findViewById(R.id.nativeads)
        introSliderViewPager = findViewById(R.id.introSliderViewPager)
        buttonNext = findViewById(R.id.buttonNext)
        textSkipIntro = findViewById(R.id.textSkipIntro)
        introSliderViewPager.adapter = slidesAdapter

        introSliderViewPager.registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateIndicators(position)
                buttonNext.text = if (position == slidesAdapter.itemCount - 1) {
                    "LET'S GO"
                } else {
                    "NEXT"
                }
            }
        })

        // Listeners are set last, after every lateinit view they touch has been assigned.
        buttonNext.setOnClickListener { view: View -> onNextClicked(view) }
        textSkipIntro.setOnClickListener{view: View -> onSkipClicked(view)}
    }


}
