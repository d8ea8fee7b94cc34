/*
 * Shows a list of RecAppModel entries in a RecyclerView, one row per entry with a title, an icon
 * and a tap action. onCreateViewHolder inflates the row layout, and onBindViewHolder takes the
 * entry at the given position and passes it to ViewHolder.bindItems, which fills that row. Both
 * binding and getItemCount dereference appList with !!, so it must be non-null before the list is
 * shown.
 */
package com.telneno.tracktrace.ui.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.telneno.tracktrace.R
import com.telneno.tracktrace.model.RecAppModel
import com.telneno.tracktrace.util.Logg

class RecommendedAppAdapter(val appList: ArrayList<RecAppModel>?) : RecyclerView.Adapter<RecommendedAppAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_recommended_app, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = appList!![position]
        holder.bindItems(item)
    }

    override fun getItemCount(): Int {
        return appList!!.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: RecAppModel) {
            itemView.findViewById<TextView>(R.id.tvAppName).text = item.acf.title
            // Fall back to the app logo when no icon URL is available
            if (item.acf.icon_image != null && item.acf.icon_image.url != null && item.acf.icon_image.url != "")
                // Glide caches the icon on disk and shows ic_logo both while loading and if the
                // load fails, so the icon slot is never left empty.
                Glide.with(itemView.context)
                        .load(item.acf.icon_image.url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_logo)
                        .error(R.drawable.ic_logo)
                        .crossFade()
                        .into(itemView.findViewById<ImageView>(R.id.image_view_icon_app))
            else
                itemView.findViewById<ImageView>(R.id.image_view_icon_app).setImageResource(R.drawable.ic_logo)

            // The listener is set again on every bind, so a recycled row opens the link of the
            // item it now shows.
            itemView.findViewById<LinearLayout>(R.id.content_app).setOnClickListener {
                val appPackageName = item.acf.link_playstore
                try {
                    // The stored link is parsed as a URI and opened with ACTION_VIEW, and the
                    // system picks which app handles it.
                    itemView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName)))
                } catch (anfe: ActivityNotFoundException) {
                    // If no app can handle the link, the tap is only logged and nothing opens.
                    Logg.w("ActivityNotFoundException:= $anfe")
                }
            }
        }
    }
}
