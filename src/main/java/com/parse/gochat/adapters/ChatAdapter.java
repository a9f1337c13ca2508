/*
 * Shows chat messages in a RecyclerView and wires up what the user can do with each row.
 * getItemViewType turns each FireMessage into a numeric code: positive for other users, negated
 * for the signed-in user's own messages, and 0 when the message needs a newer app version.
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder fills it in and
 * attaches long-press menus, map taps and link handling. The menus lead to copy, delete, ignore,
 * report and group creation, which go through ChatProvider, Prefs, FlagUserHelper and
 * GroupsProvider. The message list is kept by reference, so setMessages and deleteMessage change
 * what is shown and then call notifyDataSetChanged.
 */
package com.parse.gochat.adapters;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.gochat.R;
import com.parse.gochat.adapters.viewHolders.BotMessageTextViewHolder;
import com.parse.gochat.adapters.viewHolders.HeatMessageBlankViewHolder;
import com.parse.gochat.adapters.viewHolders.HeatMessageTextViewHolder;
import com.parse.gochat.adapters.viewHolders.OtherMessageLocationViewHolder;
import com.parse.gochat.adapters.viewHolders.OtherMessageTextViewHolder;
import com.parse.gochat.adapters.viewHolders.OwnMessageLocationViewHolder;
import com.parse.gochat.adapters.viewHolders.OwnMessageTextViewHolder;
import com.parse.gochat.events.HideChatOverlayEvent;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.providers.ChatProvider;
import com.parse.gochat.providers.GroupsProvider;
import com.parse.gochat.utils.FlagUserHelper;
import com.parse.gochat.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stands in for the URLSpan objects in message text, so that tapping a link first posts
     * HideChatOverlayEvent and then opens the URL with ACTION_VIEW through the adapter's context.
     */
    public static class DefensiveURLSpan extends URLSpan {

        private String url;
        /**
         * The adapter passes its Calligraphy-wrapped context here, and onClick uses it to start
         * the viewer activity.
         */
        private Context context;

        public DefensiveURLSpan(String url, Context c){
            super(url);
            this.url = url;
            context = c;

        }

        @Override
        public void onClick(View view) {
            Log.d("ChatAdapter", "onClick");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is what lets startActivity succeed when the context is not an Activity, as
            // with an overlay.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EventBus.getDefault().post(new HideChatOverlayEvent()); //hide chat head if any
            context.startActivity(intent);
        }
    }

    /**
     * Static, so it is shared by every ChatAdapter instance. onBindViewHolder appends each
     * other-user location holder on every bind, so a holder that is recycled and bound again is
     * appended again; nothing in this class removes entries.
     */
    public static ArrayList<OtherMessageLocationViewHolder> locationHolders = new ArrayList<OtherMessageLocationViewHolder>();

    /**
     * Stays null until setCurrentLocation is called. It is handed to the bindMessage of other-user
     * text and location holders on every bind.
     */
    private Location currentLocation = null;

    int pendingCount = 0;

    /**
     * This is the caller's own list, not a copy. deleteMessage removes items from it directly, so
     * the caller sees the removal too.
     */
    private List<FireMessage> messages;
    private final ChatProvider chatProvider;

    private Context context;

    private LayoutInflater inflater;
    private Prefs prefs;

    public ChatAdapter(List<FireMessage> messages, Context context, ChatProvider chatProvider) {
        Log.d("ChatAdapter", "init ChatAdapter " + chatProvider);

        this.messages = messages;
        // Dialogs, toasts, string lookups and link spans all use this wrapped context. The
        // inflater below is built from the unwrapped context that was passed in.
        this.context = CalligraphyContextWrapper.wrap(context);
        this.chatProvider = chatProvider;

        prefs = Prefs.getInstance();

        inflater = LayoutInflater.from(context);
    }

    /**
     * Maps the three team constants to their drawables. Any other team value returns null, and
     * that null is passed on to the holders' bindMessage.
     */
    private Drawable getTeamIcon(int team) {

        Drawable icon = null;
        switch (team) {
            case FireMessage.TEAM_VALOR:

                icon = ResourcesCompat.getDrawable( context.getResources(), R.drawable.red_flame, null);
                break;
            case FireMessage.TEAM_MYSTIC:

                icon = ResourcesCompat.getDrawable( context.getResources(), R.drawable.blue_check, null);
                break;
            case FireMessage.TEAM_INSTINCT:

                icon = ResourcesCompat.getDrawable( context.getResources(), R.drawable.yellow_star, null);
                break;
            default:

                break;
        }

        return icon;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {

        FireMessage message = messages.get(position);
        int viewType = 0;

        if (message.getMinAPI() <= FireMessage.CURRENT_API) {

            Log.v("RIFTERMESSAGE", message.getMinAPI()+" "+FireMessage.CURRENT_API);

            switch (message.type) {
                case FireMessage.TYPE_BOT:
                    viewType = 3;
                    break;
                case FireMessage.TYPE_LOCATION:
                    viewType = 2;

                    break;
                case FireMessage.TYPE_CATCHTHEMALL:
                    viewType = 6;
                    break;
                case FireMessage.TYPE_TEXT:
                    viewType = 1;
                    break;

            }
            FirebaseUser me = FirebaseAuth.getInstance().getCurrentUser();

            // String.matches treats the uid as a regular expression that must match the whole uuid
            // string. A null uuid or no signed-in user leaves the code positive.
            if (message.getUuid() != null && me != null && message.getUuid().matches(me.getUid())) {
                // this is our message
                viewType = viewType * -1; //invert symmetrically
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 2:
                holder = new OtherMessageLocationViewHolder(inflater.inflate(R.layout.item_other_location_layout, parent, false));
                break;
            case -2:
                holder = new OwnMessageLocationViewHolder(inflater.inflate(R.layout.item_own_loaction_message, parent, false));
                break;
            case 1:
                holder = new OtherMessageTextViewHolder(inflater.inflate(R.layout.item_other_message_layout, parent, false));
                break;
            case -1:
                holder = new OwnMessageTextViewHolder(inflater.inflate(R.layout.item_own_message_layout, parent, false));
                break;
            case 3:
                holder = new BotMessageTextViewHolder(inflater.inflate(R.layout.item_bot_message_layout, parent, false));
                break;
            case 6:
                holder = new HeatMessageTextViewHolder(inflater.inflate(R.layout.item_heat_message_layout, parent, false));
                break;
            case 10:
                holder = new HeatMessageBlankViewHolder(inflater.inflate(R.layout.item_heat_blank_layout, parent, false));
                break;
            default:
                holder = new OtherMessageTextViewHolder(inflater.inflate(R.layout.item_other_message_layout, parent, false));
                break;
        }

        return holder;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final FireMessage message = messages.get(position);
        Drawable teamIcon = getTeamIcon(message.team);
        FireMessage previousMessage = null;

        // The first row has no earlier message, so holders receive a null previousMessage there.
        if ((position -1) >= 0) {
            previousMessage = messages.get((position -1));
        }

        switch (getItemViewType(position)) {
            case 2: {
                final OtherMessageLocationViewHolder vh = (OtherMessageLocationViewHolder) holder;

                // The long-press menu is attached to the row, the text and the map image, so a
                // long press on any of them opens the same menu.
                bindOtherLongClick(vh.itemView, message);
                bindOtherLongClick(vh.getMessage(), message);
                bindOtherLongClick(vh.getMapImage(), message);

                // chatProvider.getUnreadLimit() is read again on every bind, so a change in the
                // provider shows up on the next bind.
                vh.bindMessage(message, teamIcon, previousMessage, context, currentLocation, chatProvider.getUnreadLimit());

                // Keeps a static reference to this bound holder; see the note on locationHolders.
                locationHolders.add(vh);
                vh.getMapImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMessageLocation(message, view);
                    }
                });

                // This has to run after bindMessage, because bindMessage sets the text whose
                // URLSpans get replaced. Running it earlier would only touch the previous
                // message's text.
                makeLinksDefensive(vh.getMessage());

                break;
            }
            case -2: {
                final OwnMessageLocationViewHolder vh = (OwnMessageLocationViewHolder) holder;

                bindMessageLongClick(vh.itemView, message);
                bindMessageLongClick(vh.getMessage(), message);
                bindMessageLongClick(vh.getMapImage(), message);


                vh.bindMessage(message, teamIcon, previousMessage, context);

                bindMessageLongClick(vh.getMessage(), message);

                vh.getMapImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Own location rows open the map through openLocationOnMap, while other
                        // users' rows use openMessageLocation; both end in openLocationInMaps.
                        openLocationOnMap(message, view);
                    }
                });

                makeLinksDefensive(vh.getMessage());

                break;
            }
            case 1: {
                final OtherMessageTextViewHolder vh = (OtherMessageTextViewHolder) holder;

                bindOtherLongClick(vh.itemView, message);
                bindOtherLongClick(vh.getMessageText(), message);

                vh.bindMessage(message, teamIcon, previousMessage, context, currentLocation, chatProvider.getUnreadLimit());

                makeLinksDefensive(vh.getMessageText());

                break;
            }
            case -1: {
                final OwnMessageTextViewHolder vh = (OwnMessageTextViewHolder) holder;

                bindMessageLongClick(vh.itemView, message);
                bindMessageLongClick(vh.getMessageText(), message);

                vh.bindMessage(message, teamIcon, previousMessage, context);

                makeLinksDefensive(vh.getMessageText());

                break;
            }
            case 3: {
                final BotMessageTextViewHolder vh = (BotMessageTextViewHolder) holder;
                // Bot rows get no long-press menu and no link rewriting, only the holder's own
                // binding.
                vh.bindMessage(message , context);
                break;
            }
            case 10: {
                final HeatMessageBlankViewHolder vh = (HeatMessageBlankViewHolder) holder;

                break;
            }
            case 6: {
                final HeatMessageTextViewHolder vh = (HeatMessageTextViewHolder) holder;

                // The holder is passed to its own bindMessage along with the message.
                vh.bindMessage(vh, message, context);

                Log.v("RIFTERBIND4", "BIND 1");

                break;
            }
            // Code 0 means either a message needing a newer app version or an unknown type.
            case 0: {
                // message needs a newer app version
                final OtherMessageTextViewHolder vh = (OtherMessageTextViewHolder) holder;

                // The row shows the app name as the username, a fixed location label, and a notice
                // that names the original sender.
                vh.getUsername().setText(R.string.app_name);
                vh.getDistance().setText(R.string.loation_here);
                vh.getMessageText().setText(String.format(context.getString(R.string.unsupported_feature_detected), message.getUserName()));

                break;
            }
            default:
                break;
        }
    }

    /**
     * Swaps every URLSpan in the view's text for a DefensiveURLSpan covering the same range. A
     * plain String has no spans and is skipped; any other text is cast to SpannableString, so this
     * requires one of those two classes. For example, a URLSpan over characters 5 to 20 is removed
     * and a DefensiveURLSpan with the same URL is set over 5 to 20 with flags 0.
     */
    private void makeLinksDefensive(TextView messageView) {

        if (!(messageView.getText() instanceof String)) {
            SpannableString current = (SpannableString) messageView.getText();
            URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);

            for (URLSpan span : spans) {
                int start = current.getSpanStart(span);
                int end = current.getSpanEnd(span);
                current.removeSpan(span);
                current.setSpan(new DefensiveURLSpan(span.getURL(), context), start, end, 0);
            }
        }
    }


    /**
     * Closes the menu first, then shows the toast, then puts the message on the clipboard as plain
     * text labelled "GO Messenger". copyMessageText below does exactly the same thing.
     */
    final void copyTextToClipboard(final AppCompatDialog dialog, final String messageText, View view) {
        dialog.cancel();
        Toast.makeText(context, "Text has been copied to clipboard", Toast.LENGTH_LONG).show();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("GO Messenger", messageText);
        clipboard.setPrimaryClip(clip);
    }


    /**
     * Builds the own-message menu with Copy and Delete. Both actions cancel this dialog before
     * they do their work.
     */
    private void showOwnMessageOptions(final String messageText, final FireMessage message, String userName, View view) {

        final AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.dialog_own_chat_bubble);

        View copy = ButterKnife.findById(dialog, R.id.copy_message_box);
        View delete = ButterKnife.findById(dialog, R.id.delete_message_box);

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyTextToClipboard(dialog, messageText, v);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(dialog, message, v);
            }
        });

        // With chat heads enabled the dialog is shown as a system alert window so it can appear
        // over other apps. That window type needs the overlay permission.
        if(Prefs.getInstance().isChatHeadEnabled()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        dialog.setTitle(context.getString(R.string.message_from_x, userName));
        dialog.show();

    }

    /**
     * Removes the message from the local list and refreshes the whole list before asking
     * ChatProvider to delete it. remove uses equals, so if no equal item is in the list nothing
     * changes locally, but the provider call still goes out. The dialog arguments are not used.
     */
    private void deleteMessage(final FireMessage message, DialogInterface dialogInterface, int i) {
        messages.remove(message);
        notifyDataSetChanged();
        chatProvider.deleteMessage(message);
        Toast.makeText(context, context.getString(R.string.confirm_delete_result), Toast.LENGTH_SHORT).show();
    }

    private void showDeleteDialog(AppCompatDialog dialog, final FireMessage message, View view) {
        dialog.cancel();

        // Only a message with a non-empty key gets the confirmation. Otherwise the menu just
        // closes and a generic error toast appears.
        if (message.getMessageKey() != null && message.getMessageKey().length() > 0) {
            Dialog confirmDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.ServiceDialogTheme))
                    .setIcon(R.drawable.ic_delete_forever_black_24dp)
                    .setTitle(context.getString(R.string.confirm_delete_title))
                    .setMessage(context.getString(R.string.confirm_delete_text))
                    .setPositiveButton(context.getString(R.string.confirm_delete_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteMessage(message, dialogInterface, i);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.confirm_delete_no), null)
                    .create();


            // Same overlay window type as the options dialog, so the confirmation can also show
            // above other apps.
            if(Prefs.getInstance().isChatHeadEnabled()) {
                confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            confirmDialog.show();
        } else {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * The name and text are captured when the row is bound. The menu therefore shows the values
     * from that bind, even if the FireMessage object changes later.
     */
    private void bindMessageLongClick(View view, final FireMessage message) {

        final String name = message.getUserName();
        final String messageText = message.getText();

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showOwnMessageOptions(messageText, message, name, view);
                return true;
            }
        });
    }


    /**
     * Reports the user through FlagUserHelper and also adds the uuid to the local blacklist in
     * Prefs. blockUser does only the blacklist step.
     */
    private void flagAndBlockUser(final String uuid, final String name, final DialogInterface dialogInterface, int i) {

        FlagUserHelper.flagUser(uuid);
        prefs.addToBlackList(uuid);
        Toast.makeText(context, String.format(context.getString(R.string.confirm_ignore_result), name), Toast.LENGTH_SHORT).show();

    }


    /**
     * Uses the same icon and ignore strings as showUserIgnoreDialog. The only difference is that
     * confirming also flags the user, through flagAndBlockUser.
     */
    private void showReportDialog(AppCompatDialog dialog, final String name, final String uuid, View view) {
        dialog.cancel();

        Dialog confirmDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.ServiceDialogTheme))
                .setIcon(R.drawable.ic_speaker_notes_off_black_24dp)
                .setTitle(String.format(context.getString(R.string.confirm_ignore_title), name))
                .setMessage(String.format(context.getString(R.string.confirm_ignore_text), name))
                .setPositiveButton(context.getString(R.string.confirm_ignore_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        flagAndBlockUser(uuid, name, dialogInterface, i);
                    }
                })
                .setNegativeButton(context.getString(R.string.confirm_ignore_no), null)
                .create();

        //hack to allow this to be used as an overlay.
        if(Prefs.getInstance().isChatHeadEnabled()) {
            confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        confirmDialog.show();
    }


    /**
     * Runs as the continuation of group creation. It shows one toast on failure and another on
     * success, and dismisses the options dialog either way. It returns null because nothing reads
     * the continuation's result.
     */
    Object handleGroupCreated(AppCompatDialog dialog, Task task) {
        if (!task.isSuccessful()) {
            Log.e("ChatAdapter", "Error creating Group ", task.getException());
            Toast.makeText(context, R.string.not_possible_check_internet, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Done creating group", Toast.LENGTH_LONG).show();
        }

        // close dialog anyway
        dialog.dismiss();
        return null;
    }


    /**
     * The options dialog stays open while the group is being created, and handleGroupCreated
     * closes it once the task finishes. continueWith without an executor runs on the main thread,
     * so the toast and dismiss are on the UI thread.
     */
    private void createGroupChat(String uuid, String name, final AppCompatDialog dialog, View view) {

        GroupsProvider.getInstance().createGroupWithUser(uuid, name).continueWith(
                new Continuation() {
                    @Override
                    public Object then(Task task) {
                        return  handleGroupCreated(dialog, task);
                    }
                }
        );


    }


    /**
     * Builds the menu for another user's message with four actions: copy, ignore, report and start
     * a group chat. Each action receives the same uuid, which may be the user name fallback set in
     * bindOtherLongClick.
     */
    private void showOtherMessageOptions(final String name, final String messageText, final String uuid, View view) {

        final AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.dialog_other_chat_bubble);

        View copy = ButterKnife.findById(dialog, R.id.copy_message_box);
        View ignore = ButterKnife.findById(dialog, R.id.ignore_box);
        View report = ButterKnife.findById(dialog, R.id.report_box);
        View makeGroup = ButterKnife.findById(dialog, R.id.start_groupchat_box);


        TextView ignoreText = ButterKnife.findById(dialog, R.id.ignore_text);
        TextView reportText = ButterKnife.findById(dialog, R.id.report_text);


        // With a non-empty name the ignore and report labels include the name. Otherwise the
        // default labels are used, and the null or empty name passed to them is only a format
        // argument.
        if (name != null && name.length() > 0) {
            ignoreText.setText(context.getString(R.string.ignore_user, name));
            reportText.setText(context.getString(R.string.ignore_user, name));
            reportText.setText(context.getString(R.string.report_user, name));
        } else {
            ignoreText.setText(context.getString(R.string.ignore_user_default, name));
            reportText.setText(context.getString(R.string.report_user_default, name));
        }


        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyMessageText(dialog, messageText, v);
            }
        });

        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserIgnoreDialog(dialog, name, uuid, v);
            }
        });


        makeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroupChat(uuid,name,dialog, v);
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(dialog, name, uuid, v);
            }
        });

        //hack to allow this to be used as an overlay.
        if(Prefs.getInstance().isChatHeadEnabled()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // The title is formatted with the name even when it is null or empty.
        dialog.setTitle(context.getString(R.string.message_from_x, name));
        dialog.show();
    }
    /**
     * Same steps as copyTextToClipboard: cancel the menu, show the toast, then set the clipboard.
     */
    private void copyMessageText(final AppCompatDialog dialog, final String messageText, View view) {
        dialog.cancel();
        Toast.makeText(context, "Text has been copied to clipboard", Toast.LENGTH_LONG).show();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("GO Messenger", messageText);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Confirmation for ignoring a user. Confirming calls blockUser, which only blacklists locally
     * and does not report the user.
     */
    private void showUserIgnoreDialog(AppCompatDialog dialog, final String name, final String uuid, View view) {
        dialog.cancel();

        Dialog confirmDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.ServiceDialogTheme))
                .setIcon(R.drawable.ic_speaker_notes_off_black_24dp)
                .setTitle(String.format(context.getString(R.string.confirm_ignore_title), name))
                .setMessage(String.format(context.getString(R.string.confirm_ignore_text), name))
                .setPositiveButton(context.getString(R.string.confirm_ignore_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        blockUser(uuid, name, dialogInterface, i);
                    }
                })
                .setNegativeButton(context.getString(R.string.confirm_ignore_no), null)
                .create();

        //hack to allow this to be used as an overlay.
        if(Prefs.getInstance().isChatHeadEnabled()) {
            confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        confirmDialog.show();
    }

    /**
     * Adds the uuid to the Prefs blacklist and shows a toast naming the user. The dialog arguments
     * are not used.
     */
    private void blockUser(final String uuid, final String name, final DialogInterface dialogInterface, int i) {

        prefs.addToBlackList(uuid);
        Toast.makeText(context, String.format(context.getString(R.string.confirm_ignore_result), name), Toast.LENGTH_SHORT).show();

    }


    /**
     * Attaches the other-user menu to a view. The identifier passed to ignore, report and group
     * creation is the uuid, or the user name when the uuid is null. For example, a message with no
     * uuid from user "x" is blocked as "x".
     */
    private void bindOtherLongClick(View view, final FireMessage message) {

        final String name = message.getUserName();
        final String uuid = (message.getUuid() != null) ? message.getUuid() : message.getUserName();
        final String messageText = message.getText();

        // With neither a uuid nor a name, the view gets no long-press options (a recycled row drops
        // those of its earlier message).
        if (uuid != null && uuid.length() > 0) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    showOtherMessageOptions(name, messageText, uuid, view);
                    return true;
                }

            });
        } else {
            view.setOnLongClickListener(null);
        }
    }


    /**
     * Builds a geo URI that both centers the map and drops a labelled pin. For example, lat 51.5
     * and lon -0.12 give "geo:51.5,-0.12?q=51.5,-0.12(Me)".
     */
    private void openLocationInMaps(double lat, double lon) {

        // Create a Uri from an intent string. Use the result to create an Intent.
        Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(Me)");

        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        // Make the Intent explicit by setting the Google Maps package
        mapIntent.setPackage("com.google.android.apps.maps");

        // The context may not be an Activity, so the map activity has to start in a new task.
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Attempt to start an activity that can handle the Intent
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            // When the Maps package is not installed, resolveActivity returns null, so no activity
            // starts and the overlay is not hidden.
            context.startActivity(mapIntent);

            EventBus.getDefault().post(new HideChatOverlayEvent()); //hide chat head if any

        }

    }

    /**
     * Used by own location rows; it goes to the same map call as openMessageLocation.
     */
    private void openLocationOnMap(FireMessage message, View view) {
        openLocationInMaps(message.getLatitude(), message.getLongitude());
    }


    /**
     * Used by other users' location rows; the view argument is not used.
     */
    private void openMessageLocation(FireMessage message, View view) {
        openLocationInMaps(message.getLatitude(), message.getLongitude());
    }

    /**
     * Replaces the list reference rather than copying it, then refreshes every row. Later deletes
     * act on this new list.
     */
    public void setMessages(List<FireMessage> messages) {
        this.messages = messages;

        notifyDataSetChanged();
    }

}
