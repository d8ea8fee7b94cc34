/*
 * Shows a static About Us screen: it inflates the layout, reports the screen name to the inherited
 * analytics object, sets the header text, and installs the toolbar as the action bar with an up
 * arrow.
 */
package com.telneno.tracktrace.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView

import com.telneno.tracktrace.R
import com.telneno.tracktrace.base.BaseActivity
import com.telneno.tracktrace.model.RecAppModel

import java.util.ArrayList

class AboutUsActivity : BaseActivity() {

    var list: ArrayList<RecAppModel>? = null

    @SuppressLint(value = ["SetTextI18n"])
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        analytic!!.setCurrentScreen(this, "About Us", null)

        val tvHeader: TextView = findViewById(R.id.tv_header)
        tvHeader.text = "About Us"

        // The toolbar lookup is null-checked so a layout without one still works;
        // setToolbarShowHome must run after setSupportActionBar, since supportActionBar is null
        // before that and its !! would throw.
        if (findViewById<Toolbar>(R.id.toolbar) != null) {
            setSupportActionBar(findViewById(R.id.toolbar))
            setToolbarShowHome()
        }

    }

    private fun setToolbarShowHome() {
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

}
