/*
 * Builds the settings screen: onCreate fills the version text and two switches from Pref, wires
 * each switch to write its new state back to Pref, and attaches click handlers that open store
 * pages, the About screen and the purchase screen. It also starts a GET for recommended apps,
 * whose callback parses the JSON with Gson into the list field and attaches a
 * RecommendedAppAdapter. onResume runs after onCreate and again each time the screen returns, so
 * the purchase, restore and date-time rows are refreshed from Pref whenever another screen closes.
 */
package com.telneno.tracktrace.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.telneno.tracktrace.R
import com.telneno.tracktrace.base.BaseActivity
import com.telneno.tracktrace.model.RecAppModel
import com.telneno.tracktrace.model.UrlModel
import com.telneno.tracktrace.service.okhttp.HttpParams
import com.telneno.tracktrace.service.okhttp.HttpRequest
import com.telneno.tracktrace.service.okhttp.ResponseListener
import com.telneno.tracktrace.ui.adapter.RecommendedAppAdapter
import com.telneno.tracktrace.util.AppUtils
import com.telneno.tracktrace.util.Logg
import com.telneno.tracktrace.util.Pref
import com.telneno.tracktrace.util.ValidateUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import okhttp3.Headers

import com.onesignal.OneSignal

class SettingsActivity : BaseActivity() {

    var list: ArrayList<RecAppModel>? = null

    /**
     * Read only once, in onCreate, to build the price label with a " THB" suffix; changing it
     * later does not update the view.
     */
    var purchaseValue: String? = "80"

    @SuppressLint(value = ["SetTextI18n"])
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        analytic!!.setCurrentScreen(this, "Setting", null)

        val tvHeader: TextView = findViewById(R.id.tv_header)
        tvHeader.text = "Setting"

        if (findViewById<Toolbar>(R.id.toolbar) != null) {
            setSupportActionBar(findViewById(R.id.toolbar))
            setToolbarShowHome()
        }

        // This is set before the request starts, so it is already in place when
        // getRecommendedApp's callback attaches the adapter.
        findViewById<RecyclerView>(R.id.recycler_view).isNestedScrollingEnabled = false
        getRecommendedApp()

        val tvVersion: TextView = findViewById(R.id.tvVersion)
        // The version name from AppUtils is followed directly by the build string resource, with
        // no separator added here.
        tvVersion.text = AppUtils.getVerName(mActivity) + getString(R.string.build)

        val switchNotification: SwitchCompat = findViewById(R.id.switch_notification)
        // Both switches are set from Pref before their listeners are attached, so these initial
        // assignments neither write to Pref nor call OneSignal.
        switchNotification.isChecked = Pref.get.isNotificationEnable()

        val switchScanSound: SwitchCompat = findViewById(R.id.switch_scan_sound)
        switchScanSound.isChecked = Pref.get.isScanSoundEnable()

        // Each toggle stores the new state and also passes it to OneSignal.setSubscription, so the
        // push subscription follows the switch.
        findViewById<SwitchCompat>(R.id.switch_notification).setOnCheckedChangeListener { buttonView, isChecked ->
            Pref.put.isNotificationEnable(isChecked)
            OneSignal.setSubscription(isChecked)
        }

        findViewById<SwitchCompat>(R.id.switch_scan_sound).setOnCheckedChangeListener { buttonView, isChecked ->
            Pref.put.isScanSoundEnable(isChecked)
        }

        findViewById<LinearLayout>(R.id.contentFeedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val appPackageName: String = getPackageName()
                // The market: URI opens the store app; if no activity handles it,
                // ActivityNotFoundException is caught and the same package is opened through the
                // https store page instead.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (anfe: android.content.ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                }
            }
        })

        findViewById<LinearLayout>(R.id.contentAbout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@SettingsActivity, AboutUsActivity::class.java))
            }
        })

        findViewById<LinearLayout>(R.id.content_app_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Here the exception is only logged, so on a device with no handler the tap does
                // nothing visible.
                try {
                    mActivity!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")))
                } catch (anfe: android.content.ActivityNotFoundException) {
                    Logg.d("ActivityNotFoundException:= $anfe")
                }
            }
        })

        // -------- InAppPurchases --------

        findViewById<LinearLayout>(R.id.contentInAppPurchase).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // InAppPurchases Event
                val params = Bundle()
                // The purchase and restore rows log the same event with the same position value
                // before opening InAppPurchaseActivity, so analytics cannot tell the two taps
                // apart.
                params.putString("inapp_position", "settingpage")
                analytic!!.logEvent(KEY_CATEGORY_APP_IN_PURCHASE, params)

                startActivity(Intent(mActivity, InAppPurchaseActivity::class.java))
            }
        })

        findViewById<LinearLayout>(R.id.contentRestore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // InAppPurchases Event
                val params = Bundle()
                params.putString("inapp_position", "settingpage")
                analytic!!.logEvent(KEY_CATEGORY_APP_IN_PURCHASE, params)

                startActivity(Intent(mActivity, InAppPurchaseActivity::class.java))
            }
        })

        findViewById<LinearLayout>(R.id.contentInAppPurchaseDateTime).setOnClickListener {
        }

        val tvPurchaseValue: TextView = findViewById(R.id.tv_purchase_value)
        tvPurchaseValue.text = "$purchaseValue THB"
    }

    override fun onResume() {
        super.onResume()
        // Each row is passed to the inherited setShowOrDisableAds; the date-time row is toggled
        // here directly, shown when Pref.get.isBuyAds() is true and set to GONE otherwise.
        setShowOrDisableAds(findViewById<LinearLayout>(R.id.contentInAppPurchase))

        setShowOrDisableAds(findViewById<LinearLayout>(R.id.contentRestore))

        // Doing this in onResume rather than onCreate means the rows reflect any change to the
        // isBuyAds flag made while another screen was on top.
        if (Pref.get.isBuyAds()) {
            findViewById<LinearLayout>(R.id.contentInAppPurchaseDateTime).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.contentInAppPurchaseDateTime).visibility = View.GONE
        }
    }

    private fun setToolbarShowHome() {
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Sends a GET to UrlModel.getUrlRecommendedApp() with empty HttpParams; the builder chain ends
     * in build(), and results arrive through the ResponseListener overrides below.
     */
    private fun getRecommendedApp() {
        HttpRequest.Builder()
                .with(mActivity)
                .load(UrlModel.getUrlRecommendedApp())
                .params(HttpParams())
                .method(HttpRequest.HttpMethod.GET)
                .callback(object : ResponseListener() {
                    override fun successfully(tag: String, code: Int, headers: Headers, result: String) {
                        Logg.d("Code:= $code, result:= $result")

                        // Only code 200 is handled; any other code reaching successfully is just
                        // logged above.
                        when (code) {
                            200 -> {
                                try {
                                    // The TypeToken carries the generic element type so Gson
                                    // yields RecAppModel objects; malformed JSON throws, lands in
                                    // the catch, and leaves the RecyclerView without an adapter.
                                    list = Gson().fromJson(result, object : TypeToken<List<RecAppModel>>() {}.type)
                                    // ValidateUtils.sizeOf is used so that an empty or null result
                                    // attaches no adapter.
                                    if (ValidateUtils.sizeOf(list) > 0) {
                                        val mAdapter = RecommendedAppAdapter(list)
                                        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
                                        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
                                    }
                                } catch (err: Exception) {
                                    Logg.e("Exception:= $err")
                                }
                            }
                        }
                    }

                    // Failures call the base implementation first, then log a warning; headers and
                    // result are nullable here, unlike in successfully.
                    override fun failure(tag: String, code: Int, headers: Headers?, result: String?) {
                        super.failure(tag, code, headers, result)
                        Logg.w("Code:= $code, result:= $result")
                    }
                })
                .build()
    }

}
