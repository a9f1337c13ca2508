/*
 * Holds the views of a chat row that shows the signed-in user's own shared location and fills them
 * from a FireMessage. The constructor binds fields through ButterKnife. bindMessage toggles the
 * team icon and caption, writes the date, and loads the image at a URL built from the message's
 * coordinates. Unlike the other-user rows, it decides the sender header by comparing oldMessage's
 * uuid with the current FirebaseAuth user's uid.
 */
package com.parse.gochat.adapters.viewHolders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.gochat.R;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.utils.Utils;

public class OwnMessageLocationViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.map_image)
    ImageView mapImage;

    @BindView(R.id.teamIcon)
    ImageView teamIcon;

    @BindView(R.id.playerInfo)
    View playerInfo;

    @BindView(R.id.date)
    TextView date;

    @BindView(R.id.username)
    TextView username;

    @BindView(R.id.messageText)
    TextView message;

    public OwnMessageLocationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public ImageView getTeamIcon() {
        return teamIcon;
    }

    public TextView getMessage() {
        return message;
    }

    public View getPlayerInfo() {
        return playerInfo;
    }

    /**
     * oldMessage may be null. No team, distance or location arguments are taken, so the row has no
     * team tint and no distance.
     */
    public void bindMessage(FireMessage message, Drawable teamIconDrawable, FireMessage oldMessage, Context context) {
        if (teamIconDrawable == null) {
            getTeamIcon().setVisibility(View.GONE);
        } else {
            getTeamIcon().setVisibility(View.VISIBLE);
            getTeamIcon().setImageDrawable(teamIconDrawable);
        }
        // Null or empty text removes the caption, so the row shows just the map.
        if (message.getText() == null || message.getText().isEmpty()) {
            getMessage().setVisibility(View.GONE);
        } else {
            getMessage().setVisibility(View.VISIBLE);
            getMessage().setText(message.getText());
        }

        getMapImage().setVisibility(View.VISIBLE);
        getDate().setText(Utils.getDateString(context, message.getServerTimestamp()));

        // The image loads asynchronously from Utils.getMapsUrl for this message's latitude and
        // longitude.
        Glide.with(context)
                .load(Utils.getMapsUrl(message.getLatitude(), message.getLongitude()))
                .into(getMapImage());

        if (oldMessage != null) {
            // The header is hidden only when oldMessage has a uuid and a user is signed in whose
            // uid matches it. With no signed-in user, the header always shows.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (oldMessage.getUuid() != null && user != null && oldMessage.getUuid().matches(user.getUid())){
                getPlayerInfo().setVisibility(View.GONE);
            } else {
                getPlayerInfo().setVisibility(View.VISIBLE);
            }
        } else {
            getPlayerInfo().setVisibility(View.VISIBLE);
        }
    }

    public TextView getDate() {
        return date;
    }

    public ImageView getMapImage() {
        return mapImage;
    }
}
