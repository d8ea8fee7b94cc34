/*
 * Presents a full-screen purchase page: onCreate inflates the layout, tints the status bar on
 * Lollipop and later, reports the screen to analytics, and wires the close image to finish the
 * activity. A touch listener on the scroll view consumes every touch, and the upgrade and restore
 * controls each get a click listener.
 */
package com.telneno.tracktrace.ui.activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.telneno.tracktrace.R
import com.telneno.tracktrace.base.BaseActivity
import com.telneno.tracktrace.model.RecAppModel

import java.util.ArrayList

class InAppPurchaseActivity : BaseActivity() {

    var list: ArrayList<RecAppModel>? = null

    @SuppressLint(value = ["SetTextI18n"])
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_purchase)

        // The !! throws if BaseActivity has left mActivity null at this point in onCreate.
        val window: Window = mActivity!!.window
        // statusBarColor only exists from API 21, so older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.apply {
                statusBarColor = ContextCompat.getColor(mActivity!!, R.color.colorStatusBlue)
            }
        }

        analytic!!.setCurrentScreen(this, "In-App-Purchase Page", null)

        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            finish()
        }

        // Consume touches so the page content does not scroll
        findViewById<NestedScrollView>(R.id.nested_scrollview).setOnTouchListener { _, _ ->
            true
        }

        findViewById<ImageView>(R.id.img_upgrade).setOnClickListener {
        }

        findViewById<TextView>(R.id.tv_restore).setOnClickListener {
        }
    }

}
