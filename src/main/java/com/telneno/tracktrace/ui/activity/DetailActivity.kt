/*
 * Shows the tracking history of one saved tracking code and lets the user rename, copy, share or
 * delete it, keeping the locally stored list in step with the server. onCreate reads the list
 * index and the code from the Intent, loads the stored entry at that index and starts
 * getTrackingStatus. Each refresh, rename, blank-name back press and delete reads the whole list
 * from Pref, replaces or removes the element at position, and writes the list back. Network calls
 * go through HttpRequest with ResponseListener callbacks. A 301 result runs
 * checkOneSignalIdsAvailable and, when that succeeds, issues the same request again.
 */
package com.telneno.tracktrace.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.telneno.tracktrace.R
import com.telneno.tracktrace.base.BaseActivity
import com.telneno.tracktrace.model.TrackingStatusModel
import com.telneno.tracktrace.model.UrlModel
import com.telneno.tracktrace.service.okhttp.HttpParams
import com.telneno.tracktrace.service.okhttp.HttpRequest
import com.telneno.tracktrace.service.okhttp.ResponseListener
import com.telneno.tracktrace.ui.adapter.DetailListAdapter
import com.telneno.tracktrace.ui.dialog.DialogApp
import com.telneno.tracktrace.ui.dialog.DialogProgress
import com.telneno.tracktrace.util.ConnectionDetector
import com.telneno.tracktrace.util.Logg
import com.telneno.tracktrace.util.Pref
import com.telneno.tracktrace.util.ValidateUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Headers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DetailActivity : BaseActivity() {

    /**
     * Shared alert dialog for the delete confirmation and the not-found message; it is created in
     * onCreate, so any use before that throws on the !! dereference.
     */
    var dialog: DialogApp? = null
    /**
     * Stored entry at position, loaded once in onCreate; renames set its name and write it back
     * into the list, and getTrackingStatus never reassigns it.
     */
    private var trackingItem: TrackingStatusModel? = null
    /**
     * Index into Pref.get.listTracking(), taken from the "position" extra with 0 as default; every
     * read-modify-write of the stored list uses it as the slot to replace or remove.
     */
    var position: Int? = 0
    /**
     * Tracking code from the "code" extra; it is shown as the sub-header and sent with each
     * request as "&tracking_number[]=" followed by the code.
     */
    var mCode: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets "th" as the default locale and resource configuration before the layout is
        // inflated, so resources resolved afterwards use that configuration.
        val locale = Locale("th")
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        resources.updateConfiguration(config, null)

        setContentView(R.layout.activity_detail)
        // Enter animation; onPause sets the matching exit pair.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.zoom_out)

        // analytic is dereferenced with !!, so BaseActivity must have set it before this point.
        analytic!!.setCurrentScreen(this, "Detail", null)

        // Ad request that registers the emulator and one fixed device id as test devices.
        val adRequest = AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("2C0F75FDF9E6051E86451B9D3FC57E71")
                .build()
        val adView = findViewById<AdView>(R.id.adView)
        adView.loadAd(adRequest)

        dialog = DialogApp(mActivity, true, true)
        progress = DialogProgress(mActivity, true, true)
        // Falls back to 0 when the extra is missing.
        position = intent.getIntExtra("position", 0)
        mCode = intent.getStringExtra("code")

        val img_delete: ImageView = findViewById(R.id.img_delete)
        img_delete.visibility = View.VISIBLE
        var edt_header: EditText = findViewById(R.id.edt_header)
        edt_header.isEnabled = true
        // The entry is read only when the stored list is non-empty, and the index itself is not
        // range-checked, so position must be below the list size.
        if (ValidateUtils.sizeOf(Pref.get.listTracking()) > 0) {
            trackingItem = Pref.get.listTracking()!![position!!]
        }
        val tv_sub_header: TextView = findViewById(R.id.tv_sub_header)
        tv_sub_header.text = mCode

        val swipe_refresh: SwipeRefreshLayout = findViewById(R.id.swipe_refresh)
        // Pull-to-refresh repeats the same status request that onCreate issues at startup.
        swipe_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getTrackingStatus("&tracking_number[]=" + mCode)
            }
        })

        val img_close: ImageView = findViewById(R.id.img_close)
        img_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        val img_copy: ImageView = findViewById(R.id.img_copy)
        img_copy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Plain-text clip with an empty label that holds only the code.
                val clip: ClipData = ClipData.newPlainText("", mCode)
                clipboard.primaryClip = clip

                Logg.toast(mActivity, "คัดลอกไปยังคลิปบอร์ดแล้ว")
            }
        })

        val img_share: ImageView = findViewById(R.id.img_share)
        img_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Shares the sub-header text, which onCreate set to mCode.
                share(findViewById<TextView>(R.id.tv_sub_header).text.toString())
            }
        })

        img_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Deletion starts only from the positive button; the negative callback does
                // nothing.
                dialog!!.showAlertDialog(null, "คุณต้องการลบรายการนี้ใช่ไหม?", "ยกเลิก", "ลบทันที", object : DialogApp.AlertDialogCallback {
                    override fun ClickNegative() {
                    }

                    override fun ClickPositive() {
                        getDeleteTracking("&tracking_number[]=" + mCode)
                    }
                })

            }
        })

        val edit_label: EditText = (findViewById(R.id.edt_header))

        edit_label.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME Done action is consumed, and it returns true even when nothing is
                // saved; other actions return false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // A rename needs a loaded trackingItem and non-empty header text; the new name
                    // goes into the item, which replaces the slot at position before the whole
                    // list is written back.
                    if (ValidateUtils.notEmptyOrNull(trackingItem)) {
                        if (findViewById<EditText>(R.id.edt_header) != null) {
                            if (findViewById<EditText>(R.id.edt_header).getText().toString().length > 0) {
                                trackingItem!!.name = findViewById<EditText>(R.id.edt_header).getText().toString()
                                val list = Pref.get.listTracking()!!
                                list[position!!] = trackingItem!!
                                Pref.put.listTracking(list)

                                // Hides the keyboard through the focused view's window token, and
                                // only when some view has focus.
                                val view: View? = this@DetailActivity.currentFocus
                                view?.let { v -> val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    imm.hideSoftInputFromWindow(v.windowToken, 0) }
                            } else {
                                Logg.toast(mActivity, "Please insert information")
                            }
                        } else {
                            Logg.toast(mActivity, "Please insert information")
                        }
                    }
                    return true
                }
                return false
            }
        })

        // The stored name is put into the header right after the request is issued; the success
        // callback names the fresh record from the header text as it is when the callback runs.
        getTrackingStatus("&tracking_number[]=" + mCode)
        if (ValidateUtils.notEmptyOrNull(trackingItem!!.name)) {
            findViewById<EditText>(R.id.edt_header).setText(trackingItem!!.name)
        }
    }

    /**
     * Builds a new adapter and vertical layout manager on every call, then scrolls to the last
     * row, so 5 items scroll to index 4. A null or empty list leaves the RecyclerView as it was.
     */
    fun setWidgetList(listTracking: ArrayList<TrackingStatusModel.ItemsBean>?) {
        if (ValidateUtils.sizeOf(listTracking) > 0) {
            val adapter = DetailListAdapter(listTracking)
            findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(listTracking!!.size - 1)
        }
    }

    override fun onPause() {
        super.onPause()
        // Exit animation that pairs with the enter animation set in onCreate.
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_to_bottom)
    }

    override fun onResume() {
        super.onResume()
        // Ad container state is re-evaluated on every resume through the BaseActivity helper.
        setShowOrDisableAds(findViewById(R.id.content_ads) as FrameLayout)
    }

    override fun onBackPressed() {
        // A blank name is replaced by a dated default before leaving
        if (findViewById<EditText>(R.id.edt_header).text.toString().trim().length == 0) {
            // Pattern gives two-digit day and month and a four-digit year, formatted with the
            // default locale set in onCreate.
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            val currentDateandTime = sdf.format(Date())
            findViewById<EditText>(R.id.edt_header).setText("รายการวันที่ " + currentDateandTime)
            // The default name is saved into the list slot with the same write-back as a rename,
            // so the entry is never left blank after leaving.
            trackingItem!!.name = findViewById<EditText>(R.id.edt_header).getText().toString()
            val list = Pref.get.listTracking()!!
            list[position!!] = trackingItem!!
            Pref.put.listTracking(list)
        }
        super.onBackPressed()
    }

    /**
     * Without connectivity nothing happens and the spinner is not started; the argument is the
     * query fragment that UrlModel appends to the status URL.
     */
    fun getTrackingStatus(tracking_number: String = "") {
        if (ConnectionDetector(mActivity).isConnectingToInternet()) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
            HttpRequest.Builder()
                    .with(mActivity)
                    .load(UrlModel.getUrlGetTrackingStatus(tracking_number))
                    .params(HttpParams())
                    .method(HttpRequest.HttpMethod.GET)
                    .callback(object : ResponseListener() {
                        // On 200 the body is parsed as a JSON array, and the first record takes
                        // the header text as its name, replaces the slot at position and supplies
                        // the rows. If any of that throws, for example because the body is a
                        // single object or the array is empty, the body is parsed again as one
                        // object with an error code for errorCase. If that also fails, the
                        // not-found dialog is shown. Other codes only stop the spinner.
                        override fun successfully(tag: String, code: Int, headers: Headers, result: String) {
                            Logg.d("Code:= " + code + ", result:= " + result)

                            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false

                            if (code == 200) {
                                try {
                                    var listSearch: ArrayList<TrackingStatusModel> = Gson().fromJson(result, object : TypeToken<List<TrackingStatusModel>>() {}.type)
                                    listSearch[0].name = findViewById<EditText>(R.id.edt_header).getText().toString()
                                    val list = Pref.get.listTracking()!!
                                    list[position!!] = listSearch[0]
                                    Pref.put.listTracking(list)
                                    setWidgetList(list[position!!].items)
                                } catch (err: Exception) {
                                    Logg.e("Exception:= " + err)
                                    try {
                                        val listSearch: TrackingStatusModel = Gson().fromJson(result, TrackingStatusModel::class.java)
                                        errorCase(listSearch.code!!)
                                    } catch (e: Exception) {
                                        try {
                                            dialog!!.showAlertDialog(null, "ไม่พบ Tracking ดังกล่าว", null, "ตกลง", null)
                                        } catch (e: Exception){}
                                    }
                                }
                            }
                        }

                        // Only 301 is acted on: a re-registration check runs, and on success the
                        // same status request is issued again; onFailed does nothing.
                        override fun failure(tag: String, code: Int, headers: Headers?, result: String?) {
                            super.failure(tag, code, headers, result)

                            Logg.w("Code:= " + code + ", result:= " + result)

                            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false

                            if (code == 301) {
                                checkOneSignalIdsAvailable(object : CallBackRegister() {
                                    override fun onSuccess() {
                                        getTrackingStatus("&tracking_number[]=" + mCode)
                                    }

                                    override fun onFailed() {
                                    }
                                })
                            }
                        }
                    })
                    .build()
        }
    }

    /**
     * Codes are compared as strings. "301" takes the same re-register-and-retry path as an HTTP
     * 301 failure, "302" and "100" show the not-found dialog, and any other code is ignored.
     */
    fun errorCase(code: String) {
        if (code == "301") {
            checkOneSignalIdsAvailable(object : CallBackRegister() {
                override fun onSuccess() {
                    getTrackingStatus("&tracking_number[]=" + mCode)
                }

                override fun onFailed() {
                }
            })
        } else if (code == "302" || code == "100") {
            dialog!!.showAlertDialog(null, "ไม่พบ Tracking ดังกล่าว", null, "ตกลง", null)
        }
    }

    /**
     * Without connectivity nothing happens; otherwise a progress dialog stays up until one of the
     * callbacks dismisses it.
     */
    fun getDeleteTracking(tracking_number: String = "") {
        if (ConnectionDetector(mActivity).isConnectingToInternet()) {
            progress!!.showAlertDialog("กำลังลบ Tracking")

            HttpRequest.Builder()
                    .with(mActivity)
                    .load(UrlModel.getUrlGetDeleteTracking(tracking_number))
                    .params(HttpParams())
                    .method(HttpRequest.HttpMethod.GET)
                    .callback(object : ResponseListener() {
                        // Every successful response counts as deleted, whatever the code or body:
                        // the slot at position is removed from the stored list and the activity
                        // finishes.
                        override fun successfully(tag: String, code: Int, headers: Headers, result: String) {
                            Logg.d("Code:= " + code + ", result:= " + result)

                            progress!!.dialog!!.dismiss()

                            val list = Pref.get.listTracking()!!
                            list.removeAt(position!!)
                            Pref.put.listTracking(list)
                            finish()
                        }

                        override fun failure(tag: String, code: Int, headers: Headers?, result: String?) {
                            super.failure(tag, code, headers, result)

                            Logg.w("Code:= " + code + ", result:= " + result)

                            // The progress dialog is dismissed before a 301 retry, and the retried
                            // getDeleteTracking call shows it again.
                            progress!!.dialog!!.dismiss()

                            if (code == 301) {
                                checkOneSignalIdsAvailable(object : CallBackRegister() {
                                    override fun onSuccess() {
                                        getDeleteTracking("&tracking_number[]=" + mCode)
                                    }

                                    override fun onFailed() {
                                    }
                                })
                            }
                        }
                    })
                    .build()
        }
    }
}
