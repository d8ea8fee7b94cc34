/*
 * Shows tracking entries in a RecyclerView: each row gets a name, a tracking number, the location
 * and details of the last entry in its event list, and a date label worked out from that entry's
 * timestamp. Row taps go to a CallBackOnClick, and the row's popup menu sends "move" and "delete"
 * actions to it. "Move" also reorders the list stored through Pref before the callback runs. The
 * adapter dereferences itemList with !!, so it must be non-null; clear empties that same list.
 */
package com.telneno.tracktrace.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.telneno.tracktrace.R
import com.telneno.tracktrace.model.TrackingStatusModel
import com.telneno.tracktrace.util.Pref
import com.telneno.tracktrace.util.ValidateUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.adapter_main_list.view.*

class MainListAdapter(private val itemList: ArrayList<TrackingStatusModel>?, private val callback: CallBackOnClick?)
    : RecyclerView.Adapter<MainListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainListAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_main_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: MainListAdapter.ViewHolder, position: Int) {
        val item = itemList!![position]
        holder.bindItems(item, callback, position)
    }

    override fun getItemCount(): Int {
        return itemList!!.size
    }

    fun clear() {
        // The size is read before clearing; after clear() it would be 0, and the removal notice
        // would cover no rows.
        val size = itemList!!.size
        itemList.clear()
        notifyItemRangeRemoved(0, size)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n", "SimpleDateFormat")
        fun bindItems(item: TrackingStatusModel, callback: CallBackOnClick?, position: Int) {
            itemView.tvMemo.text = ValidateUtils.value(item.name)
            itemView.tvTracking.text = ValidateUtils.value(item.track)

            if (ValidateUtils.sizeOf(item.items) > 0) {
                // The last element of items is treated as the current status for the place text
                // and the date label.
                itemView.tvPlace.text = "${ValidateUtils.value(item.items[(item.items.size) - 1].location)} - ${ValidateUtils.value(item.items[(item.items.size) - 1].details)}"
                val dateFormat  = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("th"))
                // Timestamps are parsed as "dd/MM/yyyy HH:mm" in GMT+7. A string that fails to
                // parse falls back to the current time, so the row shows today's time.
                dateFormat.timeZone = TimeZone.getTimeZone("GMT+7")

                val myDate = try {
                    dateFormat.parse(ValidateUtils.value(item.items[(item.items.size) - 1].date))
                } catch (e: ParseException) {
                    e.printStackTrace()

                    Date()
                }
                val datetimeFormat = SimpleDateFormat("EEEE dd MMMM yyyy", Locale("th"))
                val timeFormat = SimpleDateFormat("HH:mm", Locale("th"))
                val datetimeFormatInYear = SimpleDateFormat("dd MMM", Locale("th"))
                val datetimeFormatOverYear = SimpleDateFormat("dd MMM yy", Locale("th"))

                val todayDate = Date()
                val diff: Long = todayDate.time - myDate.time
                // Integer division gives whole days. For example, 36 hours is 129,600,000 ms, and
                // dividing by 86,400,000 gives 1. A future date gives a negative value, which
                // counts as within a year below.
                val dayDifference = (diff / (1000 * 60 * 60 * 24)).toInt()

                // Same day is checked by comparing the full formatted dates, not dayDifference. A
                // match shows only the time, with a suffix.
                if (datetimeFormat.format(myDate) == datetimeFormat.format(Date())) {
                    itemView.tvDateTime.text = "${timeFormat.format(myDate)} น."
                } else {
                    // If the date is up to 365 days old, the label shows day and short month. For
                    // example, 400 days falls to the branch that also adds a two-digit year.
                    if (dayDifference <= 365) {
                        itemView.tvDateTime.text = "${datetimeFormatInYear.format(myDate)}"
                    } else {
                        itemView.tvDateTime.text = "${datetimeFormatOverYear.format(myDate)}"
                    }
                }
            } else {
                itemView.tvPlace.text = ""
                itemView.tvDateTime.text = ""
            }
            // Both listeners capture the position from bind time, and the click handler
            // dereferences callback with !!.
            itemView.content_item.setOnClickListener { callback!!.onClick(item, position) }
            itemView.img_menu.setOnClickListener { showPopupType(position, item, callback) }

            // isSameList chooses between the normal text color and the update color for the place
            // line.
            if (item.isSameList) {
                itemView.tvPlace.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_text))
            } else {
                itemView.tvPlace.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_text_update))
            }
        }

        private fun showPopupType(position: Int, item: TrackingStatusModel, callback: CallBackOnClick?) {
            val inflater = itemView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = inflater.inflate(R.layout.popup_menu, null)

            val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A background drawable is set so that, together with outside-touchable and focusable,
            // a tap outside closes the popup.
            popupWindow.setBackgroundDrawable(BitmapDrawable())
            popupWindow.isOutsideTouchable = true
            popupWindow.isFocusable = true

            val tvMoveItem = popupView.findViewById(R.id.tvMoveItem) as TextView
            val tvDeleteItem = popupView.findViewById(R.id.tvDeleteItem) as TextView
            val tvShareItem = popupView.findViewById(R.id.tvShareItem) as TextView
            val tvCancel = popupView.findViewById(R.id.tvCancel) as TextView

            // Moves the stored entry at this position to the front. For example, [A,B,C] at
            // position 2 becomes [C,A,B], which is saved before the callback is told. This assumes
            // the adapter position indexes the stored list.
            tvMoveItem.setOnClickListener {
                val list = Pref.get.listTracking()
                val firstObject = Pref.get.listTracking()[position]
                list.removeAt(position)
                list.add(0, firstObject)
                Pref.put.listTracking(list)

                popupWindow.dismiss()

                callback!!.onClickMenu("move", position, item.track)
            }

            // Delete only closes the popup and notifies the callback; this adapter does not change
            // any list here.
            tvDeleteItem.setOnClickListener {
                popupWindow.dismiss()

                callback!!.onClickMenu("delete", position, item.track)
            }

            // Shares the tracking number as plain text through a system chooser.
            tvShareItem.setOnClickListener {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, item.track)
                sendIntent.type = "text/plain"
                itemView.context.startActivity(Intent.createChooser(sendIntent, "Share Tracking"))
                popupWindow.dismiss()
            }

            tvCancel.setOnClickListener {
                popupWindow.dismiss()
            }
            // Anchored directly below the row's menu icon.
            popupWindow.showAsDropDown(itemView.img_menu, 0, 0)
        }
    }

    // The open methods have empty bodies, so a subclass overrides only the events it handles.
    abstract class CallBackOnClick {
        open fun onClick(item: TrackingStatusModel, position: Int) {}
        open fun onClickMenu(menu: String, position: Int, track: String) {}
    }
}
