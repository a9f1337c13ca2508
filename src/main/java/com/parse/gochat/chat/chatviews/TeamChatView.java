/*
 * Team chat panel that takes its title from the saved team id, shows a team-colored background or
 * a no-team notice, and listens on the default EventBus for team changes. Registration happens
 * when the channel name is requested and is undone in onDetachedFromWindow, so each request should
 * be matched by a detach. A team change swaps in the team chat provider and redraws the
 * background.
 */
package com.parse.gochat.chat.chatviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.parse.gochat.R;
import com.parse.gochat.events.TeamChangedEvent;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.providers.TeamChatProvider;
import com.parse.gochat.utils.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TeamChatView extends ChatView {
  @Override public String getTitle() {
    // The teams string array is indexed by the saved team id, so that id must be a valid index
    // into the array.
    return (String) getContext().getResources()
        .getTextArray(R.array.teams)[prefs.getTeamId()];
  }

  public TeamChatView(Context context) {
    super(context);
  }

  @Override String getChannelName() {
    applyTeam(Prefs.getInstance().getTeamId());
    EventBus.getDefault().register(this);
    return "team_chat";
  }

  /**
   * Shows the background of the given team, or the no-team notice for team 0.
   */
  public void applyTeam(int team) {
    if (team == FireMessage.TEAM_NONE) {
      background.setVisibility(GONE);
      noTeam.setVisibility(VISIBLE);
    } else {
      noTeam.setVisibility(GONE);

      // Stays 0 for a team outside the three cases, and the background image and its visibility
      // are then left unchanged.
      int resId = 0;
      switch (team) {
        case FireMessage.TEAM_VALOR:
          resId = R.drawable.bkgrd_teamchat_red;
          break;
        case FireMessage.TEAM_MYSTIC:
          resId = R.drawable.bkgrd_teamchat_blue;
          break;
        case FireMessage.TEAM_INSTINCT:
          resId = R.drawable.bkgrd_teamchat_yellow;
          break;
      }

      if (resId != 0) {
        final Drawable drawable = ResourcesCompat.getDrawable(getResources(), resId, null);
        background.setImageDrawable(drawable);
        background.setVisibility(VISIBLE);
      }
    }
  }

  @Override protected void onDetachedFromWindow() {
    EventBus.getDefault().unregister(this);
    super.onDetachedFromWindow();
  }

  @Subscribe public void onTeamChanged(final TeamChangedEvent e) {
    chatProvider = TeamChatProvider.getInstance();
    applyTeam(e.getTeam());
  }
}
