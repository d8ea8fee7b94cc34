/*
 * Runs the main screen for a list of saved tracking numbers: it shows them in a list, refreshes
 * their status from the server, adds new ones that are typed, pasted from the clipboard or
 * scanned, and deletes them. A new number goes from the search field through searchCode to
 * getTrackingStatus(true, …), which puts a successful result at the front of the saved list and
 * opens it with openDetail. A refresh goes from onResume or pull-to-refresh through loadList to
 * getTrackingStatus(false, …), which merges the response with the saved list by index. The saved
 * list in Pref is the shared state that every path reads and writes, while isFromScan, intentCode
 * and intentPosition carry values from one callback to a later one. Searching first makes sure a
 * registration record with a device token exists, and it retries after registering if not.
 */
package com.telneno.tracktrace.ui.activity

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.telneno.tracktrace.R
import com.telneno.tracktrace.base.BaseActivity
import com.telneno.tracktrace.model.TrackingStatusModel
import com.telneno.tracktrace.model.UrlModel
import com.telneno.tracktrace.service.okhttp.HttpParams
import com.telneno.tracktrace.service.okhttp.HttpRequest
import com.telneno.tracktrace.service.okhttp.ResponseListener
import com.telneno.tracktrace.ui.adapter.MainListAdapter
import com.telneno.tracktrace.ui.dialog.DialogApp
import com.telneno.tracktrace.ui.dialog.DialogProgress
import com.telneno.tracktrace.util.ConnectionDetector
import com.telneno.tracktrace.util.Logg
import com.telneno.tracktrace.util.Pref
import com.telneno.tracktrace.util.ValidateUtils.emptyOrNull
import com.telneno.tracktrace.util.ValidateUtils.isNumeric
import com.telneno.tracktrace.util.ValidateUtils.notEmptyOrNull
import com.telneno.tracktrace.util.ValidateUtils.sizeOf
import com.telneno.tracktrace.util.ValidateUtils.value
import com.google.android.gms.ads.AdRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.onesignal.OneSignal
import io.vrinda.kotlinpermissions.PermissionCallBack
import java.util.Locale
import java.util.Random
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.Headers
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class MainActivity : BaseActivity() {

    /**
     * Only a successful search assigns this, with the saved list after the new item is added; the
     * other paths read Pref directly.
     */
    var list: ArrayList<TrackingStatusModel>? = null
    var adapter: MainListAdapter? = null
    private var dialog: DialogApp? = null
    /**
     * Set to true only for the two-second window that onBackPressed opens.
     */
    private var doubleBackToExitPressedOnce: Boolean? = false
    /**
     * True while the field holds a code from the scanner; getTrackingStatus passes it on so the
     * input-track event can tell scanned input from typed input.
     */
    var isFromScan: Boolean? = false

    /**
     * openDetail stores the code and position here so that the interstitial callback set in
     * onCreate can open the same item once the ad closes.
     */
    var intentCode: String? = ""
    var intentPosition: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets the Thai locale as the process default and in the resources before setContentView,
        // so the layout inflates with Thai strings.
        Locale("th").apply {
            Locale.setDefault(this)
            resources.updateConfiguration(Configuration().also { it.locale = this }, null)
        }

        setContentView(R.layout.activity_main)

        // The !! means this throws if BaseActivity has not assigned analytic by this point.
        analytic!!.setCurrentScreen(this, "Home", null)

        // Ten seconds after start the purchase banner is hidden, and one second later it slides
        // back in from the top.
        Handler().postDelayed({
            content_in_app_purchase.visibility = View.INVISIBLE
            Handler().postDelayed({
                content_in_app_purchase.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top))
                content_in_app_purchase.visibility = View.VISIBLE
            }, 1000)
        }, 10000)

        dialog = DialogApp(mActivity, true, true)
        progress = DialogProgress(mActivity, true, true)

        // Both callbacks are empty, so the result is ignored here; searchCode checks the
        // registration again before it queries.
        checkOneSignalIdsAvailable(object : BaseActivity.CallBackRegister() {
            override fun onSuccess() {}
            override fun onFailed() {}
        })

        // The callback reads intentCode and intentPosition when it runs, so it opens whatever
        // openDetail stored before it showed the ad.
        showInterstitialAds(object : BaseActivity.CallBackRegister() {
            override fun onSuccess() {
                startActivity(Intent(mActivity, DetailActivity::class.java).apply {
                    putExtra("code", intentCode)
                    putExtra("position", intentPosition)
                })
            }
        })

        /** Ads */
        val adRequest = AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build()
        adView.loadAd(adRequest)

        // Pull-to-refresh reloads every saved number through the same path as onResume.
        swipe_refresh.setOnRefreshListener { loadList() }

        img_clear.setOnClickListener { edt_search.setText("") }

        tv_setting.setOnClickListener { startActivity(Intent(mActivity, SettingsActivity::class.java)) }

        edt_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Calling setText inside afterTextChanged fires the watcher again. On that second
                // pass the text is already uppercase, so it stops: "ab12" becomes "AB12", and the
                // next call changes nothing. The selection is then moved to the end because
                // setText puts the cursor back at the start.
                if (edt_search.text.toString().trim().isNotEmpty()) {

                    var text = editable.toString()
                    if (text.toUpperCase() != text) {
                        text = text.toUpperCase()
                        edt_search.setText(text)
                    }

                    edt_search.setSelection(edt_search.text.length)

                    img_clear.visibility = View.VISIBLE

                } else {
                    img_clear.visibility = View.GONE
                    // Clearing the field also drops the scan marker, so a code typed afterwards
                    // counts as typed input.
                    isFromScan = false
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        // Only the search action is consumed (true); other editor actions return false and get
        // default handling. A search is refused when the saved count is at maximumTracking or
        // above, e.g. 10 saved with a limit of 10.
        edt_search.setOnEditorActionListener({ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (sizeOf(Pref.get.listTracking()) >= maximumTracking!!) {
                    dialog!!.showAlertDialog(null, getString(R.string.alert_limit), null, "ตกลง", null)
                } else {
                    searchCode()
                }
                true
            } else {
                false
            }
        })

        img_scan.setOnClickListener {
            try {
                // Scanning starts only after the camera permission is granted and the limit is not
                // reached; an exception from the request is swallowed.
                requestPermissions(Manifest.permission.CAMERA, object : PermissionCallBack {
                    override fun permissionDenied() {
                        super.permissionDenied()
                    }

                    override fun permissionGranted() {
                        super.permissionGranted()
                        if (sizeOf(Pref.get.listTracking()) >= maximumTracking!!) {
                            dialog!!.showAlertDialog(null, getString(R.string.alert_limit), null, "ตกลง", null)
                        } else {
                            openScan()
                        }
                    }
                })
            } catch (err: Exception) {
            }
        }

        // Logs the tap with its position as "mainpage", then only shows a message dialog.
        content_in_app_purchase.setOnClickListener {
            analytic!!.logEvent(KEY_CATEGORY_APP_IN_PURCHASE, Bundle().apply {
                putString("inapp_position", "mainpage")
            })
            dialog!!.showAlertDialog(null, "ขออภัยฟังก์ชั่นนี้จะเปิดใช้งานเร็วๆนี้", null, "ตกลง", null)
        }

        img_close.setOnClickListener {
            content_in_app_purchase.visibility = View.GONE
        }

    }

    /**
     * Without a registration record or device token, this registers and calls itself again on
     * success; on failure the search is dropped. After that it rejects a duplicate, then enforces
     * the limit, and only then queries the server.
     */
    private fun searchCode() {
        if (!notEmptyOrNull(Pref.get.registerSystem()) || !notEmptyOrNull(Pref.get.registerSystem().deviceToken)) {
            checkOneSignalIdsAvailable(object : BaseActivity.CallBackRegister() {
                override fun onSuccess() {
                    searchCode()
                }

                override fun onFailed() {}
            })
        } else {
            if (edt_search != null && edt_search.text.toString().isNotEmpty()) {

                var isHaveTracking = false
                var position = 0
                // The comparison ignores case, so "ab12" in the field matches a saved "AB12", and
                // the index of that first match is kept for openDetail.
                for (index in 0 until sizeOf(Pref.get.listTracking())) {
                    val searchText = edt_search.text.toString()
                    if (searchText.toLowerCase() == Pref.get.listTracking()[index].track.toString().toLowerCase()) {
                        isHaveTracking = true
                        position = index
                        break
                    }
                }

                if (isHaveTracking) {
                    dialog!!.showAlertDialog(null, "Tracking นี้มีอยู่แล้ว", "ยกเลิก", "ตกลง", object : DialogApp.AlertDialogCallback {
                        override fun ClickPositive() {
                            Logg.d("position:= $position")
                            openDetail(edt_search.text.toString(), position)
                        }

                        override fun ClickNegative() {
                        }
                    })
                } else if (sizeOf(Pref.get.listTracking()) >= maximumTracking!!) {
                    // The {track_limit} placeholder is replaced with maximumTracking; the positive
                    // button opens the purchase screen.
                    dialog!!.showAlertDialog(null
                            , getString(R.string.alert_limit_api).replace("{track_limit}", maximumTracking.toString())
                            , "ยกเลิก"
                            , "รายละเอียด"
                            , object : DialogApp.AlertDialogCallback {
                        override fun ClickPositive() {
                            startActivity(Intent(mActivity, InAppPurchaseActivity::class.java))
                        }

                        override fun ClickNegative() {
                        }
                    })
                } else {
                    var params = ""
                    // Builds the query fragment with a leading '&', the same format that loadList
                    // builds for several numbers.
                    params += "&tracking_number[]=${edt_search.text}"
                    getTrackingStatus(true, params, isFromScan!!)
                }
            } else {
                Logg.toast(mActivity, "Please insert information")
            }
        }
    }

    fun openScan() {
        // 123 is the request code that onActivityResult checks for.
        startActivityForResult(Intent(this, SimpleScannerActivity::class.java), 123)
    }

    override fun onResume() {
        super.onResume()

        // The view passed to setShowOrDisableAds depends on whether ad removal was bought.
        if (Pref.get.isBuyAds())
            setShowOrDisableAds(content_in_app_purchase)
        else
            setShowOrDisableAds(content_ads)

        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).apply {

            // The clipboard text is offered only when it is shorter than 20 characters, differs
            // from the last offered clip and is not already saved. Both buttons record it as
            // lastCopy, so the same clip is not offered again on the next resume. The text is read
            // from the clipboard again when a button is clicked.
            if (notEmptyOrNull(this.text)) {

                var isHaveTracking = false
                for (index in 0 until sizeOf(Pref.get.listTracking())) {
                    val clipText = value(this.text)
                    if (clipText.toLowerCase() == Pref.get.listTracking()[index].track.toString().toLowerCase()) {
                        isHaveTracking = true
                        break
                    }
                }

                if (value(this.text).length < 20 && value(this.text) != Pref.get.lastCopy() && !isHaveTracking) {
                    dialog!!.showAlertDialog(null, "เพิ่ม ${value(this.text)} นี้ไหม", "ยกเลิก", "ตกลง", object : DialogApp.AlertDialogCallback {
                        override fun ClickPositive() {
                            Pref.put.lastCopy(value(this@apply.text))
                            edt_search.setText(value(this@apply.text))
                            searchCode()
                        }

                        override fun ClickNegative() {
                            Pref.put.lastCopy(value(this@apply.text))
                        }
                    })
                }
            }
        }

        // Runs on every resume, so coming back from the detail or settings screen refreshes the
        // list.
        loadList()

        // Logs the saved count as a string, "0" for an empty list.
        analytic!!.logEvent(KEY_CATEGORY_TRACKING_QUANTITY
                , Bundle().apply {
            if (sizeOf(Pref.get.listTracking()) > 0) {
                putString("quantity", "${sizeOf(Pref.get.listTracking())}")
            } else {
                putString("quantity", "0")
            }
        })

        // Applies the notification setting again on each resume and clears notifications already
        // shown.
        OneSignal.setSubscription(Pref.get.isNotificationEnable())
        OneSignal.clearOneSignalNotifications()

    }

    /**
     * The first press shows a toast and arms the flag for 2000 ms; a second press inside that
     * window exits.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce!!) {
            super.onBackPressed()
        } else {
            doubleBackToExitPressedOnce = true
            Toast.makeText(mActivity, "กด Back อีกครั้งเพื่อออกจากแอพ", Toast.LENGTH_LONG).show()

            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    /**
     * The scanned code loses its spaces and is uppercased, e.g. "ab 12 3" becomes "AB123".
     * isFromScan is set before setText so that the watcher, seeing non-empty text, leaves it true.
     * After a 500 ms delay the keyboard is shown and the search runs. data!! assumes a result
     * intent on RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                isFromScan = true
                edt_search.setText(value(data!!.getStringExtra("code")).replace(" ", "").toUpperCase())
                edt_search.isFocusable = true
                edt_search.isFocusableInTouchMode = true
                edt_search.requestFocus()

                Handler().postDelayed({

                    (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                        toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                    }

                    searchCode()
                }, 500)
            }
        }
    }

    /**
     * The saved list is shown at once, then refreshed with one fragment per item: A and B give
     * "&tracking_number[]=A&tracking_number[]=B". With nothing saved, the spinner is stopped and
     * no request is sent.
     */
    private fun loadList() {
        setWidgetList(Pref.get.listTracking())
        var params = ""
        for (index in 0 until sizeOf(Pref.get.listTracking())) {
            params += "&tracking_number[]=${Pref.get.listTracking()[index].track}"
        }
        if (notEmptyOrNull(params)) {
            getTrackingStatus(false, params, false)
        } else {
            swipe_refresh.isRefreshing = false

        }
    }

    /**
     * isFromSearch picks the progress dialog or the refresh spinner, and which response handling
     * runs. With no connection or an empty fragment, only the spinner is stopped and nothing is
     * shown.
     */
    private fun getTrackingStatus(isFromSearch: Boolean, tracking_number: String = "", isScanCode: Boolean) {
        if (!ConnectionDetector(mActivity).isConnectingToInternet()) {
            swipe_refresh.isRefreshing = false

        } else if (emptyOrNull(tracking_number)) {
            swipe_refresh.isRefreshing = false

        } else {
            if (isFromSearch)
                progress!!.showAlertDialog("กำลังค้นหาและรวบรวมข้อมูล")
            else
                swipe_refresh.isRefreshing = true

            HttpRequest.Builder()
                    .with(mActivity)
                    .load(UrlModel.getUrlGetTrackingStatus(tracking_number))
                    .params(HttpParams())
                    .method(HttpRequest.HttpMethod.GET)
                    .callback(object : ResponseListener() {
                        override fun successfully(tag: String, code: Int, headers: Headers, result: String) {
                            Logg.d("Code:= $code, result:= $result")
                            dismissProgress()

                            // Any HTTP code other than 200 only dismisses the progress UI.
                            if (code == 200) {

                                try {
                                    if (isFromSearch) {
                                        // JSONTokener decides the shape: an object is handled as
                                        // an error response by its code, and an array is handled
                                        // as results.
                                        when (JSONTokener(result).nextValue()) {
                                            is JSONObject -> {
                                                val listSearch = Gson().fromJson(result, TrackingStatusModel::class.java)
                                                errorCase(listSearch.code, isFromSearch, isScanCode)
                                            }
                                            is JSONArray -> {
                                                val listSearch = Gson().fromJson<ArrayList<TrackingStatusModel>>(result, object : TypeToken<List<TrackingStatusModel>>() {}.type)
                                                // Only a numeric code from 200 to 299 on the first
                                                // element counts as success, so "200" is accepted
                                                // and "301" goes to errorCase. The new item is put
                                                // at index 0, which is why openDetail is given
                                                // position 0.
                                                if (isNumeric(listSearch[0].code) && listSearch[0].code.toInt() >= 200 && listSearch[0].code.toInt() < 300) {
                                                    list = Pref.get.listTracking().apply { this.add(0, listSearch[0]) }
                                                    Pref.put.listTracking(list)

                                                    analytic!!.logEvent(KEY_CATEGORY_INPUT_TRACK
                                                            , Bundle().apply {
                                                        if (isScanCode) {
                                                            this.putString("input_type", "scan")
                                                        } else {
                                                            this.putString("input_type", "input")
                                                        }
                                                    })

                                                    openDetail(edt_search.text.toString(), 0)
                                                } else {
                                                    errorCase(listSearch[0].code, isFromSearch, isScanCode)
                                                }
                                            }
                                        }

                                    } else {
                                        // Parsing twice yields two separate lists: listUpdate is
                                        // displayed and carries isSameList, while listSave is
                                        // stored.
                                        val listUpdate = Gson().fromJson<ArrayList<TrackingStatusModel>>(result, object : TypeToken<List<TrackingStatusModel>>() {}.type)
                                        val listSave = Gson().fromJson<ArrayList<TrackingStatusModel>>(result, object : TypeToken<List<TrackingStatusModel>>() {}.type)
                                        // Pairs the response with the saved list by index, so it
                                        // relies on the response keeping the same order. A search
                                        // or delete that changed the saved list while this refresh
                                        // was on its way leaves the response out of step with it:
                                        // it is dropped, and the next refresh brings the list.
                                        if (sizeOf(listSave) != sizeOf(Pref.get.listTracking())) return
                                        for (index in 0 until sizeOf(Pref.get.listTracking())) {
                                            listSave[index].name = value(Pref.get.listTracking()[index].name)
                                            listUpdate[index].name = value(Pref.get.listTracking()[index].name)
                                            // isSameList is true when the saved entry and the
                                            // response have the same number of items, e.g. 3 saved
                                            // against 4 returned gives false.
                                            listUpdate[index].isSameList = sizeOf(Pref.get.listTracking()[index].items) == sizeOf(listUpdate[index].items)
                                        }
                                        setWidgetList(listUpdate)
                                        Pref.put.listTracking(listSave)
                                    }
                                } catch (err: Exception) {
                                    // Any parse or index error falls back to reading the body as a
                                    // single error object; if that also fails, a not-found alert
                                    // is shown.
                                    Logg.e("Exception:= $err")
                                    try {
                                        val listSearch = Gson().fromJson(result, TrackingStatusModel::class.java)
                                        errorCase(listSearch.code, isFromSearch, isScanCode)
                                    } catch (e: Exception) {
                                        dialog!!.showAlertDialog(null, "ไม่พบ Tracking ดังกล่าว", null, "ตกลง", null)
                                    }
                                }
                            }
                        }

                        override fun failure(tag: String, code: Int, headers: Headers?, result: String?) {
                            super.failure(tag, code, headers, result)
                            Logg.w("Code:= $code, result:= $result")
                            dismissProgress()
                            // Only code 0 shows the connection alert; other failure codes are just
                            // logged.
                            if (code == 0) {
                                dialog!!.showAlertDialog(null, "พบปัญหาการเชื่อมต่อ โปรดลองอีกครั้ง", null, "ตกลง", null)
                            }
                        }

                    })
                    .build()
        }
    }

    /**
     * "301" registers again and retries: a search re-sends the current field text, and a refresh
     * reloads the whole list. "302", "303" and "100" show the not-found alert, and any other code
     * shows the connection alert.
     */
    private fun errorCase(code: String, isFromSearch: Boolean, isScanCode: Boolean) {
        if (code == "301") {
            checkOneSignalIdsAvailable(object : BaseActivity.CallBackRegister() {
                override fun onSuccess() {
                    if (isFromSearch) {
                        getTrackingStatus(true, "&tracking_number[]=${edt_search.text}", isScanCode)
                    } else {
                        loadList()
                    }
                }

                override fun onFailed() {}
            })
        } else if (code == "302" || code == "303" || code == "100") {
            dialog!!.showAlertDialog(null, "ไม่พบ Tracking ดังกล่าว", null, "ตกลง", null)
        } else {
            dialog!!.showAlertDialog(null, "พบปัญหาการเชื่อมต่อ โปรดลองอีกครั้ง", null, "ตกลง", null)
        }
    }

    /**
     * tracking_number is already a query fragment built by the caller. Here 301 is the HTTP
     * status, checked in both callbacks, and it re-registers and retries with the same arguments.
     * Any other success code removes the row at position from the saved list, saves it and
     * redraws. Offline, nothing happens.
     */
    fun getDeleteTracking(tracking_number: String? = "", position: Int) {
        if (ConnectionDetector(mActivity).isConnectingToInternet()) {

            progress!!.showAlertDialog("กำลังลบ Tracking")
            HttpRequest.Builder()
                    .with(mActivity)
                    .load(UrlModel.getUrlGetDeleteTracking(tracking_number))
                    .params(HttpParams())
                    .method(HttpRequest.HttpMethod.GET)
                    .callback(object : ResponseListener() {
                        override fun successfully(tag: String, code: Int, headers: Headers, result: String) {
                            Logg.d("Code:= $code, result:= $result")
                            progress!!.dialog.dismiss()
                            if (code == 301) {
                                checkOneSignalIdsAvailable(object : BaseActivity.CallBackRegister() {
                                    override fun onSuccess() {
                                        getDeleteTracking(tracking_number, position)
                                    }

                                    override fun onFailed() {}
                                })
                            } else {
                                // position comes from the adapter, whose rows follow the saved
                                // list's order, so it is used as an index into that list.
                                Pref.get.listTracking().apply { this.removeAt(position) }
                                        .also { Pref.put.listTracking(it) }
                                        .also { setWidgetList(Pref.get.listTracking()) }
                            }
                        }

                        override fun failure(tag: String, code: Int, headers: Headers?, result: String?) {
                            super.failure(tag, code, headers, result)
                            Logg.w("Code:= $code, result:= $result")
                            progress!!.dialog.dismiss()
                            if (code == 301) {
                                checkOneSignalIdsAvailable(object : BaseActivity.CallBackRegister() {
                                    override fun onSuccess() {
                                        getDeleteTracking(tracking_number, position)
                                    }

                                    override fun onFailed() {}
                                })
                            }
                        }
                    })
                    .build()
        }
    }

    /**
     * Stops the spinner and dismisses the dialog together, so it serves both the search path and
     * the refresh path.
     */
    private fun dismissProgress() {
        swipe_refresh.isRefreshing = false
        if (progress != null && progress!!.dialog != null) {
            progress!!.dialog.dismiss()
        }
    }

    /**
     * A non-empty list gets a new adapter with click and menu callbacks. Otherwise, when
     * notEmptyOrNull accepts the list, an adapter with no callbacks is attached and then cleared.
     */
    fun setWidgetList(item: ArrayList<TrackingStatusModel>) {
        if (sizeOf(item) > 0) {
            adapter = MainListAdapter(item, object : MainListAdapter.CallBackOnClick() {
                override fun onClick(item: TrackingStatusModel, position: Int) {
                    openDetail(item.track, position)
                }

                override fun onClickMenu(menu: String, position: Int, track: String) {
                    // Any menu other than "delete" redraws the list from saved data.
                    if (notEmptyOrNull(menu) && menu == "delete") {
                        dialog!!.showAlertDialog(null, "คุณต้องการลบรายการนี้ใช่ไหม?", "ยกเลิก", "ลบทันที", object : DialogApp.AlertDialogCallback {
                            override fun ClickPositive() {
                                // Wraps the track into the fragment format that getDeleteTracking
                                // sends to UrlModel.
                                getDeleteTracking("&tracking_number[]=$track", position)
                            }

                            override fun ClickNegative() {
                            }
                        })
                    } else {
                        setWidgetList(Pref.get.listTracking())
                    }
                }
            })
            recycler_view.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            recycler_view.adapter = adapter
        } else if (notEmptyOrNull(item)) {
            adapter = MainListAdapter(item, null)
            recycler_view.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            recycler_view.adapter = adapter
            adapter!!.clear()
        }
    }

    /**
     * When ads are due, not bought and an interstitial is loaded, the flag is cleared, the ad
     * timer is restarted and the ad is shown; DetailActivity then opens from the interstitial
     * callback set in onCreate. Otherwise the detail screen opens at once, with the same "code"
     * and "position" extras.
     */
    fun openDetail(code: String, position: Int) {

        intentCode = code
        intentPosition = position

        if (isShowAds!! && !Pref.get.isBuyAds() && mPublisherInterstitialAd!!.isLoaded) {

            val random = Random().nextInt(4)
            Logg.d("showAds: = $random")

            isShowAds = false
            cancelTimerAds()
            countDownTimerAds()
            mPublisherInterstitialAd!!.show()

        } else {
            startActivity(Intent(mActivity, DetailActivity::class.java).apply {
                putExtra("code", code)
                putExtra("position", position)
            })
        }

    }

}
