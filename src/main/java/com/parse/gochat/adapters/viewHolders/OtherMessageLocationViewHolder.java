/*
 * Holds the views of a chat row that shows another user's shared location and fills them from a
 * FireMessage. The constructor binds the annotated fields through ButterKnife, so the getters and
 * bindMessage only work on a holder built this way. bindMessage first tints the bubble by team and
 * shows or hides the team icon and caption. It then writes the date and username, loads an image
 * from a URL built from the message's coordinates, and shows the distance from the viewer. Last,
 * it decides whether the sender header appears by comparing uuids with the message passed as
 * oldMessage.
 */
package com.parse.gochat.adapters.viewHolders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.parse.gochat.R;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.utils.Utils;

public class OtherMessageLocationViewHolder extends RecyclerView.ViewHolder {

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

    @BindView(R.id.distance)
    TextView distance;

    @BindView(R.id.background)
    LinearLayout background;

    public OtherMessageLocationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public TextView getDistance() {
        return distance;
    }

    public ImageView getMapImage() {
        return mapImage;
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
     * team alone picks the bubble colour and is not read from message. location may be null, and
     * oldMessage may be null when there is no message to compare against.
     */
    public void bindMessage(FireMessage message, Drawable teamIconDrawable, FireMessage oldMessage, Context context, Location location, int team) {

        // mutate gives this row its own drawable state, so setColor does not recolour other views
        // that share the same background resource. The cast requires the background to be a
        // GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) background.getBackground().mutate();
        switch  (team) {
            case FireMessage.TEAM_VALOR:
                drawable.setColor(ContextCompat.getColor(context, R.color.team_red));
                break;
            case FireMessage.TEAM_MYSTIC:
                drawable.setColor(ContextCompat.getColor(context, R.color.team_blue));
                break;
            case FireMessage.TEAM_INSTINCT:
                drawable.setColor(ContextCompat.getColor(context, R.color.team_yellow));
                break;
            // Any team value other than the three constants falls back to the neutral bubble
            // colour.
            default:
                drawable.setColor(ContextCompat.getColor(context, R.color.otherSpeachBubbleColor));
        }

        // Both branches set visibility explicitly because a recycled holder still carries the
        // state of the row it showed before.
        if (teamIconDrawable == null) {
            getTeamIcon().setVisibility(View.GONE);
        } else {
            getTeamIcon().setVisibility(View.VISIBLE);
            getTeamIcon().setImageDrawable(teamIconDrawable);
        }
        // A location message with null or empty text shows only the map, with the caption view
        // removed from layout.
        if (message.getText() == null || message.getText().isEmpty()) {
            getMessage().setVisibility(View.GONE);
        } else {
            getMessage().setVisibility(View.VISIBLE);
            getMessage().setText(message.getText());
        }

        getMapImage().setVisibility(View.VISIBLE);
        getDate().setText(Utils.getDateString(context, message.getServerTimestamp()));
        getUsername().setText(message.getUserName());

        // Glide loads the image asynchronously into mapImage. The URL comes from Utils.getMapsUrl
        // applied to the message's own latitude and longitude.
        Glide.with(context)
                .load(Utils.getMapsUrl(message.getLatitude(), message.getLongitude()))
                .into(getMapImage());

        // Without the viewer's location no distance can be computed, so the unknown_distance
        // string is shown instead.
        if (null != location) {
            getDistance().setText(Utils.getDistanceString(context, location.getLatitude(), location.getLongitude(), message.getLatitude(), message.getLongitude()));
        } else {
            getDistance().setText(R.string.unknown_distance);
        }


        // With a username, the header is hidden only when both uuids are non-null and match. For
        // example, old uuid "a1" and new uuid "a1" give GONE, while a null oldMessage gives
        // VISIBLE.
        if (message.getUserName()!=null && !message.getUserName().isEmpty()) {
            if (oldMessage != null) {
                if (oldMessage.getUuid() != null && message.getUuid() != null && oldMessage.getUuid().matches(message.getUuid())) {
                    getPlayerInfo().setVisibility(View.GONE);
                } else {
                    getPlayerInfo().setVisibility(View.VISIBLE);
                }
            } else {
                getPlayerInfo().setVisibility(View.VISIBLE);
            }
        } else {
            // A missing username is replaced by the missing_username text, and the header is
            // always shown so that placeholder is visible.
            getUsername().setText(context.getResources().getString(R.string.missing_username));
            getUsername().setVisibility(View.VISIBLE);
            getPlayerInfo().setVisibility(View.VISIBLE);
        }
    }

    public TextView getUsername() {
        return username;
    }

    public TextView getDate() {
        return date;
    }
}
