/*
 * Shows a list of tracking events in a RecyclerView, one row per ItemsBean, with its status text,
 * its location, and its date rewritten as a time, a weekday name and a long date in Thai locale.
 * The adapter inflates adapter_detail_list rows and passes each bean, its position and the last
 * index to ViewHolder.bindItems. bindItems parses the bean's "dd/MM/yyyy HH:mm" date once for the
 * time and the long date, and getDayFromDateString parses it a second time for the weekday. The
 * view_hl view is visible only on the last row.
 */
package com.telneno.tracktrace.ui.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telneno.tracktrace.R
import com.telneno.tracktrace.model.TrackingStatusModel.ItemsBean
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DetailListAdapter(private val itemList: ArrayList<ItemsBean>?): RecyclerView.Adapter<DetailListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup , viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_detail_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList!![position]
        // Passes the last index, not the count, so bindItems can compare position to it directly;
        // with 5 items this is 4, and only row 4 matches.
        holder.bindItems(item, position,  getItemCount()-1)
    }

    override fun getItemCount(): Int {
        return itemList!!.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindItems(item: ItemsBean, position: Int,size: Int ) {
            val status = itemView.findViewById(R.id.tvStatus) as TextView
            status.text = item.details

            val place = itemView.findViewById(R.id.tvPlace) as TextView
            place.text = item.location

            val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("th"))
            dateFormat.timeZone = TimeZone.getTimeZone("GMT+7")
            var myDate : Date? = null
            try {
                // With lenient parsing off, an out-of-range value such as "32/01/2020 10:00"
                // throws instead of rolling over into February.
                dateFormat.isLenient = false
                myDate = dateFormat.parse(item.date)
            } catch (e: Exception) {
                // The exception is only printed, so myDate stays null and the row still binds with
                // a blank time and date.
                e.printStackTrace()
            }

            // A missing or unreadable date leaves the time and the date blank.
            val timeFormat = SimpleDateFormat("HH:mm", Locale("th"))
            val datetimeFormat = SimpleDateFormat("dd MMMM yyyy", Locale("th"))
            val finalTime = if (myDate != null) timeFormat.format(myDate) else ""
            val finalDate = if (myDate != null) datetimeFormat.format(myDate) else ""

            val time = itemView.findViewById(R.id.tvTime) as TextView
            time.text = "$finalTime น."

            val dateView = itemView.findViewById(R.id.tvDate) as TextView
            val date = item.date
            // The weekday comes from a separate parse of the same string, so an unreadable date
            // still shows the weekday prefix, followed by an empty date.
            dateView.text = "${getDayFromDateString(date,"dd/MM/yyyy HH:mm")} $finalDate"

            // Shows view_hl only when this row is the last one, and hides the rest with INVISIBLE
            // rather than GONE, so they keep their layout space.
            if(position==size) itemView.findViewById<View>(R.id.view_hl).visibility = View.VISIBLE
            else  itemView.findViewById<View>(R.id.view_hl).visibility = View.INVISIBLE
        }

        /**
         * Parses stringDate with the given pattern and returns the prefix followed by that day's
         * name; on a null or unparsable string, day stays empty and only the prefix is returned.
         */
        fun getDayFromDateString(stringDate: String?, dateTimeFormat: String): String {
            // Indexed by Calendar.DAY_OF_WEEK - 1, Sunday first
            val daysArray = arrayOf("อาทิตย์", "จันทร์", "อังคาร", "พุธ", "พฤหัสบดี", "ศุกร์", "เสาร์")
            var day = ""
            val formatter = SimpleDateFormat(dateTimeFormat)
            try {
                val date = formatter.parse(stringDate)
                val c = Calendar.getInstance()
                c.time = date
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an
                // index from 0 to 6; for example, Wednesday is 4 and maps to index 3.
                var dayOfWeek = c[Calendar.DAY_OF_WEEK] - 1
                if (dayOfWeek < 0) {
                    dayOfWeek += 7
                }
                day = daysArray[dayOfWeek]
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return "วัน$day"
        }
    }
}
