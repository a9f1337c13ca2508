/*
 * Holds the views of a chat row that shows another user's text message and fills them from a
 * FireMessage. ButterKnife binds the fields in the constructor, before bindMessage can use the
 * getters. bindMessage tints the bubble by team, toggles the team icon, and writes the text and
 * username. It then writes the distance from the viewer's location and the date, and shows or
 * hides the sender header by comparing uuids with oldMessage. Every view whose state depends on
 * the message is set on each call, because recycled holders keep earlier values.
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

import com.parse.gochat.R;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.utils.Utils;

public class OtherMessageTextViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.teamIcon)
    ImageView teamIcon;

    @BindView(R.id.playerInfo)
    View playerInfo;

    @BindView(R.id.date)
    TextView date;

    @BindView(R.id.distance)
    TextView distance;

    @BindView(R.id.messageText)
    TextView messageText;

    @BindView(R.id.username)
    TextView username;

    @BindView(R.id.background)
    LinearLayout background;

    public OtherMessageTextViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public TextView getMessageText() {
        return messageText;
    }

    public TextView getDate() {
        return date;
    }

    public TextView getDistance() {
        return distance;
    }

    public ImageView getTeamIcon() {
        return teamIcon;
    }

    public View getPlayerInfo() {
        return playerInfo;
    }

    /**
     * team decides only the bubble colour, and location and oldMessage may each be null. Unlike
     * the location row, the text view is always shown, even for empty text.
     */
    public void bindMessage(FireMessage message, Drawable teamIconDrawable, FireMessage oldMessage, Context context, Location location, int team) {
        // mutate keeps the colour change private to this row's background. Without it, other views
        // sharing the drawable state would change colour too.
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
            // Team values outside the three constants, such as no team, use the neutral bubble
            // colour.
            default:
                drawable.setColor(ContextCompat.getColor(context, R.color.otherSpeachBubbleColor));
        }

        // A null drawable means no icon, so the view is removed rather than left showing a
        // previous row's icon.
        if (teamIconDrawable == null) {
            getTeamIcon().setVisibility(View.GONE);
        } else {
            getTeamIcon().setVisibility(View.VISIBLE);
            getTeamIcon().setImageDrawable(teamIconDrawable);
        }
        // Visibility is restored on every bind, so a recycled view is shown again even if it had
        // been hidden.
        getMessageText().setVisibility(View.VISIBLE);
        getMessageText().setText(message.getText());
        getUsername().setText(message.getUserName());

        // With a null location, the distance reads as the unknown_distance string.
        if (null != location) {
            getDistance().setText(Utils.getDistanceString(context, location.getLatitude(), location.getLongitude(), message.getLatitude(), message.getLongitude()));
        } else {
            getDistance().setText(R.string.unknown_distance);
        }

        getDate().setText(Utils.getDateString(context, message.getServerTimestamp()));

        // The header is hidden only when the username is non-empty and both uuids are present and
        // match. Example: old "u7", new "u7" gives GONE, and new "u8" gives VISIBLE.
        if (message.getUserName()!=null && !message.getUserName().isEmpty()) {
            if (oldMessage != null) {
                if (oldMessage.getUuid() != null && message.getUuid() != null && oldMessage.getUuid().matches(message.getUuid())){
                    getPlayerInfo().setVisibility(View.GONE);
                } else {
                    getPlayerInfo().setVisibility(View.VISIBLE);
                }
            } else {
                getPlayerInfo().setVisibility(View.VISIBLE);
            }
        } else {
            // A null or empty username is shown as the missing_username text, and the header stays
            // visible.
            getUsername().setText(context.getResources().getString(R.string.missing_username));
            getUsername().setVisibility(View.VISIBLE);
            getPlayerInfo().setVisibility(View.VISIBLE);
        }


    }

    public TextView getUsername() {
        return username;
    }
}
