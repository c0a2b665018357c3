/*
 * Wraps a row view whose content is bound through the view itself.
 */
package app.debugger.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
