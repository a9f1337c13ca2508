/*
 * A ViewPager that builds four chat pages (world, public, team and groups), adds them as children
 * and registers them with a ChatLayerPagerAdapter in that order, so index 0 is world and index 3
 * is groups. The pager itself gets a Calligraphy-wrapped context, but the pages get the unwrapped
 * one. It registers on the default EventBus when constructed and unregisters when detached from
 * the window. The team-change handler and refresh have empty bodies. setOpenGroupMessagesListener
 * forwards a listener to the groups page.
 */
package com.parse.gochat.chat;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

import com.parse.gochat.R;
import com.parse.gochat.adapters.ChatLayerPagerAdapter;
import com.parse.gochat.chat.chatviews.GroupsView;
import com.parse.gochat.chat.chatviews.PublicChatView;
import com.parse.gochat.chat.chatviews.TeamChatView;
import com.parse.gochat.chat.chatviews.WorldChatView;
import com.parse.gochat.events.TeamChangedEvent;
import com.parse.gochat.listeners.OpenGroupMessagesListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatViewPagerView extends ViewPager {

    private final Context context;
    WorldChatView worldChatView;
    PublicChatView publicChatView;
    TeamChatView teamChatView;
    GroupsView groupsView;

    private ChatLayerPagerAdapter pagerAdapter;


    public ChatViewPagerView(Context context) {
        // Delegates so that all page setup lives in the two-argument constructor.
        this(context, null);

    }

    public ChatViewPagerView(Context context, AttributeSet attrs) {
        super(CalligraphyContextWrapper.wrap(context), attrs);
        this.context = context;

        worldChatView = new WorldChatView(context);
        publicChatView = new PublicChatView(context);
        teamChatView = new TeamChatView(context);
        groupsView = new GroupsView(context);

        addView(worldChatView);
        addView(publicChatView);
        addView(teamChatView);
        addView(groupsView);

        // With four pages, a limit of 3 keeps every page alive from any position. From page 0,
        // pages 1 to 3 are all within range.
        setOffscreenPageLimit(3);

        pagerAdapter = new ChatLayerPagerAdapter();
        pagerAdapter.addPage(worldChatView, worldChatView.getTitle());
        pagerAdapter.addPage(publicChatView, publicChatView.getTitle());
        // The team page gets a fixed label instead of its own getTitle, unlike the other three
        // pages.
        pagerAdapter.addPage(teamChatView, "TEAM");
        pagerAdapter.addPage(groupsView, context.getString(R.string.groups_title));

        setAdapter(pagerAdapter);

        // Paired with the unregister in onDetachedFromWindow. EventBus rejects registering a class
        // with no @Subscribe method, and onTeamChanged supplies one.
        EventBus.getDefault().register(this);
    }

    public void refresh() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }



    @Subscribe
    public void onTeamChanged(TeamChangedEvent teamChangedEvent){
    }

    public void setOpenGroupMessagesListener(OpenGroupMessagesListener listener) {
        // groupsView is assigned in the constructor, so in practice the listener is always
        // forwarded.
        if (groupsView != null) {
            groupsView.setOpenGroupMessagesListener(listener);
        } else {
            Log.i("ChatViewPager", "GroupChatList is null");
        }
    }
}
