/*
 * Holds the views of a chat row that shows the signed-in user's own text message and fills them
 * from a FireMessage. The fields are bound in the constructor. bindMessage toggles the team icon,
 * writes the text and date, and hides the sender header only when oldMessage's uuid matches the
 * current FirebaseAuth user's uid.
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

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.gochat.R;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.utils.Utils;

public class OwnMessageTextViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.teamIcon)
    ImageView teamIcon;

    @BindView(R.id.playerInfo)
    View playerInfo;

    @BindView(R.id.date)
    TextView date;

    @BindView(R.id.messageText)
    TextView messageText;

    @BindView(R.id.username)
    TextView username;

    public OwnMessageTextViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public TextView getMessageText() {
        return messageText;
    }

    public TextView getDate() {
        return date;
    }

    public ImageView getTeamIcon() {
        return teamIcon;
    }

    public View getPlayerInfo() {
        return playerInfo;
    }

    /**
     * oldMessage may be null. Text is always made visible, even when it is empty.
     */
    public void bindMessage(FireMessage message, Drawable teamIconDrawable, FireMessage oldMessage, Context context) {
        if (teamIconDrawable == null) {
            getTeamIcon().setVisibility(View.GONE);
        } else {
            getTeamIcon().setVisibility(View.VISIBLE);
            getTeamIcon().setImageDrawable(teamIconDrawable);
        }
        getMessageText().setVisibility(View.VISIBLE);
        getMessageText().setText(message.getText());
        getDate().setText(Utils.getDateString(context, message.getServerTimestamp()));

        if (oldMessage != null) {
            // With no signed-in user, or with a null uuid on oldMessage, the header is shown. For
            // example, a uid of "me" and an oldMessage uuid of "me" give GONE.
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
}
