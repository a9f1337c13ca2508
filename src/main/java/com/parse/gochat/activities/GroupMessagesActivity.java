/*
 * Group chat screen. The group id from the launching intent creates a GroupChatProvider that feeds
 * the message view, and it also sets the toolbar title. On pause the group's message count is
 * marked as seen: first directly by id, then again once the group has loaded. Each change is
 * announced by broadcast and on EventBus so that unread counts elsewhere can refresh. onDestroy
 * releases the provider.
 */
package com.parse.gochat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.google.android.gms.tasks.Task;
import com.parse.gochat.R;
import com.parse.gochat.chat.chatviews.GroupChatView;
import com.parse.gochat.events.CountChangedEvent;
import com.parse.gochat.models.FireGroup;
import com.parse.gochat.providers.GroupChatProvider;
import com.parse.gochat.providers.GroupsProvider;
import com.parse.gochat.utils.Constants;
import com.parse.gochat.utils.Prefs;

import org.greenrobot.eventbus.EventBus;

public class GroupMessagesActivity extends BaseActivity
{
    @BindView(R.id.group_chat_messages)
    GroupChatView groupChatMessages;

    @BindView(R.id.chat_send_box)
    View chatSendBox;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private GroupChatProvider chatProvider;

    private String groupId;


    @Override
    protected int getContentView()
    {
        return R.layout.activity_group_messages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // Without extras nothing is set up, so groupId and chatProvider stay null.
        if (extras != null)
        {
            groupId = extras.getString(Constants.EXTRA_GROUP_ID);
            chatProvider = new GroupChatProvider(extras.getString(Constants.EXTRA_GROUP_ID));
            groupChatMessages.setChatProvider(chatProvider);
            // The title is "#" plus the id, so group "general" shows as "#general".
            toolbar.setTitle("#" + extras.getString(Constants.EXTRA_GROUP_ID));
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_text));
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp));
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        }
    }

    final void onBackClicked(View view)
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // The provider is released before the base class tears down the activity.
        chatProvider.destroy();
        super.onDestroy();
    }


    @Override
    protected void onPause()
    {

        // Asynchronous: updateMessageCount runs once the group fetch completes, which may be after
        // this activity has paused or finished. Being static, it holds no reference to the
        // activity.
        GroupsProvider.getInstance()
                .getGroup(groupId)
                .continueWith(GroupMessagesActivity::updateMessageCount);

        // Recorded immediately by id, so the count is saved even before the group fetch finishes.
        Prefs.getInstance().setCurrentMessageCountForGroup(groupId);
        sendBroadcast(new Intent(Constants.BROADCAST_UNREAD_COUNT_CHANGED));
        EventBus.getDefault().post(new CountChangedEvent());
        super.onPause();
    }

    /**
     * If the fetch failed, getResult throws, the continuation task fails, and no count or event
     * follows. The null return is the continuation's unused result.
     */
    static Object updateMessageCount(Task<FireGroup> task)
    {
        FireGroup group = task.getResult();
        Prefs.getInstance().setCurrentMessageCountForGroup(group);
        EventBus.getDefault().post(new CountChangedEvent());
        return null;
    }
}
