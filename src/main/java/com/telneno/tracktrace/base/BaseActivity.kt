/*
 * Base class for the app's screens. It applies the slide transitions and the font wrapper, and it
 * sets the tracking limit from whether ads were bought. Device registration runs in two steps:
 * checkOneSignalIdsAvailable waits for the push user id, then sendRegisterDevice sends a GET,
 * stores the parsed RegisterSystemModel in Pref and reports the outcome through CallBackRegister.
 * Interstitial ads are loaded, then loaded again after each close. A separate countdown sets
 * isShowAds back to true when it ends.
 */
package com.telneno.tracktrace.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem
import android.view.View

import com.telneno.tracktrace.R
import com.telneno.tracktrace.model.RegisterSystemModel
import com.telneno.tracktrace.model.UrlModel
import com.telneno.tracktrace.service.okhttp.HttpParams
import com.telneno.tracktrace.service.okhttp.HttpRequest
import com.telneno.tracktrace.service.okhttp.ResponseListener
import com.telneno.tracktrace.ui.dialog.DialogProgress
import com.telneno.tracktrace.util.AppUtils
import com.telneno.tracktrace.util.Logg
import com.telneno.tracktrace.util.Pref
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.onesignal.OneSignal

import io.vrinda.kotlinpermissions.PermissionsActivity

import okhttp3.Headers

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

open class BaseActivity : PermissionsActivity() {

    val KEY_CATEGORY_INPUT_TRACK = "input_type"
    val KEY_CATEGORY_APP_IN_PURCHASE = "inapp_position"
    val KEY_CATEGORY_TRACKING_QUANTITY = "tracking_quantity"

    /**
     * Allowed number of trackings: 3 by default, or Integer.MAX_VALUE once ads have been bought,
     * as set in onCreate.
     */
    var maximumTracking: Int? = 3
        protected set
    var analytic: FirebaseAnalytics? = null

    /**
     * Nothing here assigns it, and every use below checks for null first, so the dialog appears
     * only if a subclass sets it.
     */
    var progress: DialogProgress? = null
        protected set

    var gCountDownTimerAds: CountDownTimer? = null

    var isShowAds: Boolean? = true

    var mPublisherInterstitialAd: PublisherInterstitialAd? = null
    /**
     * Holds this activity as the Context for requests, ad objects and AppUtils calls made later
     * from callbacks.
     */
    var mActivity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Slide-in on open; onPause plays the mirrored pair.
        overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_left)
        analytic = FirebaseAnalytics.getInstance(this)
        mActivity = this
        maximumTracking = if(Pref.get.isBuyAds()) Integer.MAX_VALUE else 3
    }

    /**
     * Wrapping the base context lets Calligraphy apply the default font configured in App to views
     * inflated here.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when(id){
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(R.anim.animation_enter_from_left, R.anim.animation_leave_right)
    }

    /**
     * Both methods default to doing nothing, so callers override only the outcome they need; the
     * same type serves both registration and ad closing.
     */
    abstract class CallBackRegister {
        open fun onSuccess() {}

        open fun onFailed() {}
    }

    /**
     * The handler may run after this method returns, so the callback can fire later.
     */
    fun checkOneSignalIdsAvailable(callback: CallBackRegister) {
        OneSignal.idsAvailable(object : OneSignal.IdsAvailableHandler {
            override fun idsAvailable(userId: String, registrationId: String?) {
                Logg.d("OneSignal:= User:" + userId)
                if (registrationId != null)
                    Logg.d("OneSignal:= registrationId:" + registrationId)

                // The push SDK may answer later, so the device registers once the user id is
                // known. vip is always sent as "1".
                val app_version = AppUtils.getVerName(mActivity)
                val device_unique_id = AppUtils.getAndroidID(mActivity)
                val onesignal_id = userId
                val os_version = AppUtils.getSDKVersion()
                val vip = "1"

                sendRegisterDevice(app_version, device_unique_id, onesignal_id, os_version, vip, callback)
            }
        })
    }

    /**
     * All values travel in the URL built by UrlModel, and params stays empty. Success needs code
     * 200, a non-blank body and a successful Gson parse; a 200 with a body of only spaces calls
     * onFailed.
     */
    private fun sendRegisterDevice(app_version: String = "", device_unique_id: String, onesignal_id: String = "", os_version: Int, vip: String, callback: CallBackRegister) {
        if (progress != null) progress!!.showAlertDialog("")
        val params = HttpParams()
        val request = HttpRequest.Builder()
                .with(mActivity)
                .load(UrlModel.getUrlRegisterDevice(app_version, device_unique_id, onesignal_id, os_version, vip))
                .params(params)
                .method(HttpRequest.HttpMethod.GET)
                .callback(object : ResponseListener() {
                    override fun successfully(tag: String, code: Int, headers: Headers, result: String) {
                        // The dialog is dismissed before the callbacks run, so it never stays open
                        // whatever the outcome.
                        if (progress != null) progress!!.dialog.dismiss()
                        Logg.d("Code:= $code, result:= $result")

                        if (code == 200 && result.trim().length > 0) {
                            try {
                                val model = Gson().fromJson(result, RegisterSystemModel::class.java)
                                // The stored model replaces the previous registration and is saved
                                // before onSuccess runs, so the callback can read it.
                                Pref.put.registerSystem(model)
                                callback.onSuccess()
                            } catch (err: Exception) {
                                Logg.e("Exception:= $err")
                                callback.onFailed()
                            }
                        } else {
                            callback.onFailed()
                        }
                    }

                    override fun failure(tag: String, code: Int, headers: Headers?, result: String?) {
                        super.failure(tag, code, headers, result)
                        if (progress != null) progress!!.dialog.dismiss()
                        Logg.w("Code:= $code, result:= $result")
                        callback.onFailed()
                    }
                })
        request.build()
    }

    /**
     * GONE also removes the view from layout, so the space reserved for the ad collapses.
     */
    fun setShowOrDisableAds(v: View){
        if(Pref.get.isBuyAds()){
            v.visibility = View.GONE
        } else {
            v.visibility = View.VISIBLE
        }
    }

    /**
     * Creates and loads an ad but does not show it. The callback fires only when the user closes
     * an ad, so if ads were bought nothing is created and the callback never runs.
     */
    protected fun showInterstitialAds(callback: CallBackRegister) {
        if (!Pref.get.isBuyAds()) {
            mPublisherInterstitialAd = PublisherInterstitialAd(mActivity)
            mPublisherInterstitialAd!!.adUnitId = getString(R.string.banner_ad_unit_id_interstitial)
            mPublisherInterstitialAd!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    callback.onSuccess()
                    // Loads the next ad right away so one is ready for the next show.
                    requestNewInterstitial()
                }
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Logg.d("Ads:= onAdLoaded")
                }

                override fun onAdFailedToLoad(i: Int) {
                    super.onAdFailedToLoad(i)
                    Logg.w("Ads:= onAdFailedToLoad =$i")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    Logg.w("Ads:= onAdOpened")
                }
            }

            requestNewInterstitial()
        }
    }

    /**
     * Needs mPublisherInterstitialAd to be created by showInterstitialAds first; otherwise the !!
     * throws.
     */
    private fun requestNewInterstitial() {
        val adRequest = PublisherAdRequest.Builder()
                .addTestDevice("2C0F75FDF9E6051E86451B9D3FC57E71")
                .addTestDevice("0184A1818B25703AFD41A7C46688497A")
                .build()

        mPublisherInterstitialAd!!.loadAd(adRequest)
    }

    protected fun countDownTimerAds() {
        // The duration comes from R.integer.adstime in milliseconds; ticks arrive each second, but
        // only onFinish acts. With adstime 30000, isShowAds becomes true after 30 s.
        gCountDownTimerAds = object : CountDownTimer(resources.getInteger(R.integer.adstime).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                Logg.d("showAds: = done")
                isShowAds = true
            }
        }.start()
    }

    /**
     * Does nothing if countDownTimerAds was never called.
     */
    protected fun cancelTimerAds() {
        if (gCountDownTimerAds != null) gCountDownTimerAds!!.cancel()
    }

    protected fun share(text: String) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        sendIntent.type = "text/plain"
        // Wrapping the intent in a chooser shows the app picker every time, even when a default
        // app is set.
        startActivity(Intent.createChooser(sendIntent, "Share Tracking"))
    }
}
