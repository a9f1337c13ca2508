/*
 * Holds an item view as is and binds no fields, for rows that show no message data.
 */
package com.parse.gochat.adapters.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeatMessageBlankViewHolder extends RecyclerView.ViewHolder{
    public HeatMessageBlankViewHolder(View itemView) {
        super(itemView);
    }
}
