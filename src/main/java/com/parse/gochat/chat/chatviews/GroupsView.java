/*
 * Shows the user's group list and a text field for creating or joining a group by name. Setup
 * binds the views, fills a GroupAdapter from the GroupsProvider singleton, and subscribes to
 * provider changes and EventBus group events. Both subscriptions are undone when the view is
 * detached. Submitting the field, by icon click or Enter, runs createOrJoinGroup. An empty field
 * pastes a clipboard ID or offers a random group, an already-joined name opens that group, and any
 * other name is looked up before the user confirms create or join. Groups obtained successfully
 * are passed to the OpenGroupMessagesListener.
 */
package com.parse.gochat.chat.chatviews;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.parse.gochat.R;
import com.parse.gochat.adapters.GroupAdapter;
import com.parse.gochat.events.CountChangedEvent;
import com.parse.gochat.events.GroupAddedEvent;
import com.parse.gochat.events.LeftGroupEvent;
import com.parse.gochat.listeners.GroupProviderListener;
import com.parse.gochat.listeners.OpenGroupMessagesListener;
import com.parse.gochat.models.FireGroup;
import com.parse.gochat.providers.GroupsProvider;
import com.parse.gochat.utils.DividerItemDecoration;
import com.parse.gochat.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupsView extends FrameLayout {

    /**
     * Can be set before or after setup. The task callbacks call it without a null check, so it
     * must be set before any group request completes.
     */
    private OpenGroupMessagesListener openGroupMessagesListener;
    private Context context;
    private GroupAdapter adapter;
    private GroupsProvider groupsProvider;

    @BindView(R.id.groups_list) RecyclerView groupsRecyclerView;
    @BindView(R.id.group_create_join_text) EditText groupCreateJoinText;
    @BindView(R.id.group_create_join_icon) ImageView group_create_join_icon;

    public GroupsView(Context context) {
        super(context);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.chat_group_list, this);
        // Runs setup explicitly. Without this call the bound fields, the adapter and the provider
        // all stay null.
        onFinishInflate();
    }

    /**
     * Replaces the adapter's whole list whenever the provider reports a change. Added in
     * onFinishInflate and removed in onDetachedFromWindow.
     */
    private GroupProviderListener providerListener = new GroupProviderListener() {
        @Override
        public void onGroupsChanged(List<FireGroup> newGroups) {
            adapter.setGroups(newGroups);
        }
    };

    @OnClick(R.id.group_create_join_icon)
    protected void createOrJoinGroup() {
        // Trimmed, so input made only of spaces counts as empty.
        final String name = groupCreateJoinText.getText().toString().trim();
        // A shared builder that each branch below completes with its own message and buttons. The
        // title is the entered name. Back-press cancel and the Cancel button both close the dialog
        // without sending any request.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setCancelable(true).setIcon(R.drawable.ic_send_grey600_24dp).setTitle(name)
                .setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // One result handler for create, join and random-ID requests. Success opens the group
        // through the listener, and failure logs and shows the connectivity toast. It returns null
        // because nothing chains on its result.
        final Continuation<FireGroup, Object> continuation = new Continuation<FireGroup, Object>() {
            @Override
            public Object then(Task<FireGroup> task) {
                if (task.isSuccessful()) {
                    openGroupMessagesListener.openGroup(task.getResult());
                } else {
                    Log.e("GroupChatListView", "Error joining or creating group", task.getException());
                    Toast.makeText(context, R.string.not_possible_check_internet, Toast.LENGTH_LONG).show();
                }
                return null;
            }
        };
        if (name.length() == 0) {
            // Empty input: a clipboard value starting with '#' is pasted into the field for the
            // user to submit again, so "  #abc " becomes "#abc". Anything else opens the no-name
            // dialog.
            String clipboard = Utils.paste().trim();
            if (clipboard.startsWith("#")) {
                groupCreateJoinText.setText(clipboard);
                Toast.makeText(context, "Pasted ID from clipboard", Toast.LENGTH_LONG).show();
            } else {
                // setTitle replaces the empty name, and the negative button set here replaces the
                // one added on the shared builder.
                Utils.showHandlingOverlay(dialogBuilder.setTitle("No name entered")
                        .setMessage("Enter a name or create a Group with random ID.").setCancelable(true)
                        .setPositiveButton( "Generate ID", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onGenerateId(continuation, dialog, which);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onCancelDialog(dialog, which);
                            }
                        })
                        .create());
            }
        } else if (groupsProvider.isJoined(name)) {
            // Already-joined name: tell the user, then fetch the group and open it without a
            // dialog.
            Toast.makeText(context, R.string.group_already_joined, Toast.LENGTH_LONG).show();
            GroupsProvider.getInstance().getGroup(name).addOnCompleteListener(new OnCompleteListener<FireGroup>() {
                @Override
                public void onComplete(Task<FireGroup> task) {
                    openFoundGroup(task);
                }
            });
        } else {
            // Unknown name: look it up and let handleGroupLookup pick the dialog. The field is
            // cleared and the keyboard toggled right away, before the lookup finishes.
            groupsProvider.getGroup(name).continueWithTask(new Continuation<FireGroup, Task<FireGroup>>() {
                @Override
                public Task<FireGroup> then(Task<FireGroup> task) {
                    return handleGroupLookup(dialogBuilder, name, continuation, task);
                }
            });
            groupCreateJoinText.setText("");
            // Toggle soft keyboard
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Runs when the lookup completes. A successful null result means no such group, so it offers
     * Create. A non-null result offers Join or Create New. A failed lookup only shows the
     * connectivity toast. It returns null, and nothing uses the chained task.
     */
    private Task<FireGroup> handleGroupLookup(AlertDialog.Builder dialogBuilder, final String name, final Continuation<FireGroup, Object> continuation, Task<FireGroup> task) {
        if (task.isSuccessful()) {
            if (task.getResult() == null) {
                Utils.showHandlingOverlay(dialogBuilder
                        .setMessage("Group does not exist. Create?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onCreateGroup(name, continuation, dialog, which);
                            }
                        })
                        .create());
            } else {
                Utils.showHandlingOverlay(dialogBuilder
                        .setNeutralButton("Create New", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onCreateNewGroup(name, continuation, dialog, which);
                            }
                        })
                        .setMessage("Group already exists. Join?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onJoinGroup(name, continuation, dialog, which);
                            }
                        })
                        .create());
            }
        } else {
            Toast.makeText(context, R.string.not_possible_check_internet, Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Joins by name and passes the outcome to the shared continuation. The dialog closes at once,
     * not when the join finishes.
     */
    private void onJoinGroup(String name, Continuation<FireGroup, Object> continuation, DialogInterface dialog, int which) {
        groupsProvider.getOrJoinGroup(name).continueWith(continuation);
        dialog.dismiss();
    }

    /**
     * Only the key-down half of an IME_NULL action (Enter) submits, so the matching key-up does
     * not submit a second time.
     */
    private boolean onEditorSubmit(TextView v, final int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {

            createOrJoinGroup();
            handled = true;
        }
        return handled;
    }


    /**
     * Opens the already-joined group on success. On failure it only logs, with no toast, unlike
     * the shared continuation.
     */
    private void openFoundGroup(Task<FireGroup> task) {

        if (task.isSuccessful()) {
            openGroupMessagesListener.openGroup(task.getResult());
        } else {
            Log.e("GroupChatListView", "Error finding group", task.getException());
        }
    }


    private static void onCancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onCreateGroup(String name, Continuation<FireGroup, Object> continuation, DialogInterface dialog, int which) {
        groupsProvider.getOrCreateGroup(name).continueWith(continuation);
        dialog.dismiss();
    }

    /**
     * Sends the same request as onCreateGroup: getOrCreateGroup with the entered name.
     */
    private void onCreateNewGroup(String name, Continuation<FireGroup, Object> continuation, DialogInterface dialog, int which) {
        groupsProvider.getOrCreateGroup(name).continueWith(continuation);
        dialog.dismiss();
    }

    /**
     * Creates a group with a generated ID instead of a typed name, then closes the dialog.
     */
    private void onGenerateId(Continuation<FireGroup, Object> continuation, DialogInterface dialog, int which) {
        groupsProvider.createRandomGroup().continueWith(continuation);
        dialog.dismiss();
    }

    /**
     * EventBus delivers this only while the view is registered, between onFinishInflate and
     * detach, so the adapter always exists here.
     */
    @Subscribe
    public void onGroupAdded(GroupAddedEvent event) {
        adapter.addGroup(event.getGroup());
    }

    @Subscribe
    public void onLeftGroup(LeftGroupEvent event) {
        adapter.removeGroup(event.getGroup());
    }

    @Subscribe
    public void onCountChanged(CountChangedEvent event) {
        // Redraws every row, because the event is not matched to a specific row here.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes both subscriptions made in onFinishInflate, so that neither the provider nor
        // EventBus calls into a detached view.
        EventBus.getDefault().unregister(this);
        groupsProvider.removeListener(providerListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fills the @BindView fields and wires the icon click. Everything below uses those fields,
        // so this must come first.
        ButterKnife.bind(this);

        groupCreateJoinText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon follows the input. Text starting with '@' shows the forward arrow, and
                // anything else, including empty text, shows the add icon. For example, "@team"
                // shows forward and "team" shows add.
                if (s.length() > 0 && s.charAt(0) == '@') {
                    group_create_join_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_forward_white_24dp));
                } else {
                    group_create_join_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_circle_outline_white_24dp));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // ignore
            }
        });

        groupsRecyclerView.setHasFixedSize(true);
        groupsRecyclerView.addItemDecoration(new DividerItemDecoration(context));

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        groupsRecyclerView.setLayoutManager(layoutManager);

        groupsProvider = GroupsProvider.getInstance();

        // specify an adapter
        adapter = new GroupAdapter(context, groupsProvider.getGroups());
        groupsProvider.addListener(providerListener);
        groupsRecyclerView.setAdapter(adapter);

        // Covers a listener set before setup. When setup runs from the constructor, the field is
        // still null here.
        if (openGroupMessagesListener != null) {
            adapter.setListener(openGroupMessagesListener);
        }

        // observe enter key pressed
        groupCreateJoinText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
                return onEditorSubmit(v, actionId, event);
            }
        });

        // Registered last, after the adapter exists, because the event handlers use it.
        EventBus.getDefault().register(this);
    }

    /**
     * Stores the listener for the task callbacks and forwards it to the adapter once the adapter
     * exists.
     */
    public void setOpenGroupMessagesListener(OpenGroupMessagesListener listener){
        this.openGroupMessagesListener = listener;

        if(adapter != null){
            adapter.setListener(listener);
        }
    }
}
