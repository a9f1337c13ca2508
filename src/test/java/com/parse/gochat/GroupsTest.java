/*
 * Robolectric tests that drive the groups tab, a group's chat screen and the long-press dialog of
 * chat messages as a user would. They check the outcome in the database, dialogs, toasts, the
 * clipboard and started screens. Each test signs in through open, so uid() afterwards names
 * whoever signed in last; annWrote saves Ann's id in annId before Ben signs in for that reason.
 * The dialog helpers read ShadowDialog's latest dialog. opened consumes the next started activity
 * intent, so each call to it expects one new start of GroupMessagesActivity.
 */
package com.parse.gochat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.parse.gochat.activities.GroupMessagesActivity;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.chat.chatviews.ChatView;
import com.parse.gochat.chat.chatviews.GroupChatView;
import com.parse.gochat.chat.chatviews.GroupsView;
import com.parse.gochat.chat.chatviews.PublicChatView;
import com.parse.gochat.chat.chatviews.WorldChatView;
import com.parse.gochat.models.FireGroup;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.utils.Prefs;
import com.parse.gochat.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The groups tab, a group's chat screen, and the long-press options of chat messages.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() {
        // Every test begins from AppDriver's reset state, since each signs in its own users and
        // reads back database paths it wrote.
        AppDriver.reset();
    }

    private static MainActivity open(String email) {
        return ChatsTest.openMain(email, 1, ChatsTest.LAT, ChatsTest.LON);
    }

    /**
     * Returns the account that signed in most recently, so callers must read it before the next
     * open.
     */
    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Searches only the pager's direct children, and fails the test when no groups tab is among
     * them rather than returning null.
     */
    private static GroupsView groups(Activity main) {
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof GroupsView) return (GroupsView) pager.getChildAt(i);
        }
        throw new AssertionError("no groups tab");
    }

    /** Types the name into the groups tab and taps its icon; the dialog it asks with, if any. */
    private static Dialog enter(Activity main, String name) {
        // Resetting first makes getLatestDialog return null when the tap shows no dialog, which
        // the clipboard case checks; without it a dialog from an earlier call would be returned.
        ShadowDialog.reset();
        ((EditText) groups(main).findViewById(R.id.group_create_join_text)).setText(name);
        AppDriver.click(groups(main).findViewById(R.id.group_create_join_icon));
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(Dialog dialog, int button) {
        AppDriver.click(((AlertDialog) dialog).getButton(button));
    }

    /** The group screen the main screen opened. */
    private static ActivityController<GroupMessagesActivity> opened(Activity main) {
        // getNextStartedActivity removes the intent it returns, so each call needs a new start.
        // The screen is built from that same intent, so it gets the group the main screen chose.
        // setup runs create, start and resume, and idling then lets pending callbacks run.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupMessagesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GroupMessagesActivity> screen = Robolectric.buildActivity(GroupMessagesActivity.class, intent).setup();
        AppDriver.idle();
        return screen;
    }

    /**
     * The group screen's toolbar title is the group id after a #, as the tests below expect.
     */
    private static String title(ActivityController<GroupMessagesActivity> screen) {
        return ((Toolbar) screen.get().findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static String listed(Activity main) {
        // Idling first lets pending updates reach the list before its texts are collected.
        AppDriver.idle();
        return AppDriver.listTexts(groups(main).findViewById(R.id.groups_list));
    }

    private static GroupChatView chat(ActivityController<GroupMessagesActivity> screen) {
        return (GroupChatView) screen.get().findViewById(R.id.group_chat_messages);
    }

    private static String clip() {
        // Reads the first item of the primary clip, so it fails if nothing was copied.
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Long-presses the message row showing the text; the options dialog it opened. */
    private static Dialog longPress(ChatView chat, String text) {
        ChatsTest.shown(chat);
        ViewGroup list = (ViewGroup) chat.findViewById(R.id.chat_messages);
        // The first child whose texts contain the text as a substring is long-pressed, so a text
        // shared by several rows picks the earliest one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i), new StringBuilder()).indexOf(text) >= 0) {
                list.getChildAt(i).performLongClick();
                AppDriver.idle();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no message " + text);
    }

    /** The dialog shows the title above its options. */
    private static void assertTitled(String title, Dialog dialog) {
        String texts = AppDriver.texts(dialog.getWindow().getDecorView(), new StringBuilder()).toString();
        // Matching the title plus a newline at the start checks that the title is the window's
        // first text and a whole line of its own.
        assertTrue(texts, texts.startsWith(title + "\n"));
    }

    /** Picks the option of the message's dialog and confirms what it asks. */
    private static void choose(ChatView chat, String text, int option) {
        // The option opens a confirmation dialog, which is then the latest one, and its positive
        // button is pressed. Options that ask nothing, such as copy, are clicked directly instead.
        AppDriver.click(longPress(chat, text).findViewById(option));
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Set by annWrote while Ann is still signed in, because uid() returns Ben's id once his screen
     * is open.
     */
    private String annId;

    /** Ann's message in the world chat, as Ben's device shows it. */
    private WorldChatView annWrote() {
        ChatsTest.send(ChatsTest.page(open("ann@example.com"), WorldChatView.class), "from ann");
        annId = uid();
        return ChatsTest.page(open("ben@example.com"), WorldChatView.class);
    }

    @Test
    public void newNameCreatesTheGroupAndOpensIt() {
        MainActivity ann = open("ann@example.com");
        // Here the id drops the dot, spaces and # and lowercases letters, while the display name
        // is only trimmed: " My.Group #1 " gives the id mygroup1 and the name "My.Group #1".
        Dialog ask = enter(ann, " My.Group #1 ");
        assertEquals("Group does not exist. Create?", message(ask));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        // Membership is written on both sides: the group's users map holds the user's name, and
        // the user's groups map holds the group's display name.
        assertEquals("ann", AppDriver.read("groups/mygroup1/users/" + uid()));
        assertEquals("My.Group #1", AppDriver.read("users/" + uid() + "/groups/mygroup1"));
        assertEquals("#mygroup1", title(opened(ann)));
        assertTrue(listed(ann).startsWith("My.Group #1\nID: #mygroup1\n" + ann.getString(R.string.groups_description)));
    }

    @Test
    public void existingNameIsJoinedOnceAndOpened() {
        MainActivity ben = open("ben@example.com");
        press(enter(ben, "Raid"), AlertDialog.BUTTON_POSITIVE);

        MainActivity ann = open("ann@example.com");
        // Names are compared as ids, so "raid" finds the group Ben created as "Raid".
        Dialog ask = enter(ann, "raid");
        assertEquals("Group already exists. Join?", message(ask));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals("ann", AppDriver.read("groups/raid/users/" + uid()));
        assertEquals("#raid", title(opened(ann)));

        EditText field = (EditText) groups(ann).findViewById(R.id.group_create_join_text);
        field.setText("RAID");
        // Enter in the field acts like the icon. For a group already joined it shows a toast
        // instead of a dialog and opens the group again.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.idle();
        assertEquals(ann.getString(R.string.group_already_joined), ShadowToast.getTextOfLatestToast());
        assertEquals("#raid", title(opened(ann)));
    }

    @Test
    public void takenOrPrivateNameGetsAFreeId() {
        MainActivity ben = open("ben@example.com");
        press(enter(ben, "Raid"), AlertDialog.BUTTON_POSITIVE);
        // The group is written straight to the database with its last constructor argument set;
        // the test expects such a group to be reported as not existing.
        FirebaseDatabase.getInstance().getReference("groups/secret").setValue(new FireGroup("secret", "secret", "x", true));

        MainActivity cid = open("cid@example.com");
        // The neutral button of the "already exists" dialog creates a new group under the next
        // free id, raid1, instead of joining raid.
        press(enter(cid, "raid"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("cid", AppDriver.read("groups/raid1/users/" + uid()));
        assertEquals("#raid1", title(opened(cid)));

        Dialog ask = enter(cid, "secret");
        assertEquals("Group does not exist. Create?", message(ask));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        // Creating over that group leaves its users untouched and takes secret1 instead.
        assertNull(AppDriver.read("groups/secret/users"));
        assertEquals("#secret1", title(opened(cid)));
    }

    @Test
    public void emptyNamePastesAnIdOrMakesARandomGroup() {
        MainActivity ann = open("ann@example.com");
        // With an empty field and nothing on the clipboard, the dialog titled "No name entered"
        // offers a group with a random id of two or more lowercase letters.
        Dialog ask = enter(ann, "");
        assertEquals("No name entered", ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        String id = title(opened(ann)).substring(1);
        assertTrue(id, id.matches("[a-z]{2,}"));
        assertEquals("ann", AppDriver.read("groups/" + id + "/users/" + uid()));

        ((ClipboardManager) ann.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("id", "#Raid"));
        // Once the clipboard holds an id, tapping with an empty field copies it into the field and
        // shows no dialog.
        assertNull(enter(ann, ""));
        assertEquals("#Raid", ((EditText) groups(ann).findViewById(R.id.group_create_join_text)).getText().toString());
    }

    @Test
    public void openedGroupShowsItsMessagesSendsAndIsMarkedRead() {
        MainActivity ann = open("ann@example.com");
        press(enter(ann, "Lunch"), AlertDialog.BUTTON_POSITIVE);
        // These sixty messages are pushed straight to the database and leave messageCount
        // untouched; only Ben's send below raises it, giving 1.
        for (int i = 0; i < 60; i++) {
            FirebaseDatabase.getInstance().getReference("groups/lunch/messages").push()
                    .setValue(new FireMessage("old " + i, "cid", 0, 0, 0, 0, 1, "cid", 20000 + i, null));
        }
        MainActivity ben = open("ben@example.com");
        press(enter(ben, "lunch"), AlertDialog.BUTTON_POSITIVE);
        ChatsTest.send(chat(opened(ben)), "hi all");
        assertEquals(1L, AppDriver.read("groups/lunch/messageCount"));

        MainActivity later = open("ann@example.com");
        // Ann's list shows the unread count 1 on the line after the group's id.
        assertTrue(listed(later).contains("Lunch\nID: #lunch\n1\n"));
        AppDriver.click(((ViewGroup) groups(later).findViewById(R.id.groups_list)).getChildAt(0));
        ActivityController<GroupMessagesActivity> screen = opened(later);
        assertEquals("#lunch", title(screen));
        assertTrue(ChatsTest.shown(chat(screen)).contains("hi all"));
        // Sixty-one messages exist at this point, but the adapter holds 60.
        assertEquals(60, ((RecyclerView) chat(screen).findViewById(R.id.chat_messages)).getAdapter().getItemCount());

        Toolbar toolbar = (Toolbar) screen.get().findViewById(R.id.toolbar);
        // Clicks each ImageButton of the toolbar to leave the screen, which must then be
        // finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) AppDriver.click(toolbar.getChildAt(i));
        }
        assertTrue(screen.get().isFinishing());
        // The screen's lifecycle is completed before the list is read again, which must then show
        // the group with no unread count.
        screen.pause().stop().destroy();
        String shown = listed(later);
        assertTrue(shown, shown.contains("Lunch\nID: #lunch\n") && !shown.contains("#lunch\n1") && !shown.contains("#lunch\n2"));
    }

    @Test
    public void ownMessageIsCopiedOrDeleted() {
        MainActivity main = open("ann@example.com");
        PublicChatView nearby = ChatsTest.page(main, PublicChatView.class);
        ChatsTest.send(nearby, "/lvl 5");
        ChatsTest.send(nearby, "oops nearby");
        // Deleting in the nearby chat removes the message from view and leaves nothing under
        // messages; world chat messages are instead kept under groups/world_chat/messages.
        choose(nearby, "oops nearby", R.id.delete_message_box);
        assertFalse(ChatsTest.shown(nearby).contains("oops nearby"));
        assertNull(AppDriver.read("messages"));
        WorldChatView chat = ChatsTest.page(main, WorldChatView.class);
        ChatsTest.send(chat, "oops");
        // The options dialog is titled with the sender's name.
        assertTitled("Message from ann", longPress(chat, "oops"));
        AppDriver.click(longPress(chat, "oops").findViewById(R.id.copy_message_box));
        assertEquals("oops", clip());
        choose(chat, "oops", R.id.delete_message_box);
        assertFalse(ChatsTest.shown(chat).contains("oops"));
        assertNull(AppDriver.read("groups/world_chat/messages"));
    }

    @Test
    public void ignoredUserVanishes() {
        WorldChatView chat = annWrote();
        Dialog options = longPress(chat, "from ann");
        assertTitled("Message from ann", options);
        assertEquals("Ignore ann", ((TextView) options.findViewById(R.id.ignore_text)).getText().toString());
        AppDriver.click(options.findViewById(R.id.copy_message_box));
        assertEquals("from ann", clip());
        // Ignoring hides Ann's message and puts her id on the local blacklist, and unlike report
        // it writes no flag to the database.
        choose(chat, "from ann", R.id.ignore_box);
        assertFalse(ChatsTest.shown(chat).contains("from ann"));
        assertTrue(Prefs.getInstance().getBlacklist().contains(annId));
        assertNull(AppDriver.read("users/" + annId + "/flaggedBy"));
    }

    @Test
    public void reportedUserIsFlaggedAndIgnored() {
        WorldChatView chat = annWrote();
        // Report writes exactly one flaggedBy entry, whose value is the reporter's uid, and also
        // ignores the user.
        choose(chat, "from ann", R.id.report_box);
        Map<?, ?> flags = (Map<?, ?>) AppDriver.read("users/" + annId + "/flaggedBy");
        assertEquals(1, flags.size());
        assertEquals(uid(), flags.values().iterator().next());
        assertFalse(ChatsTest.shown(chat).contains("from ann"));
        assertTrue(Prefs.getInstance().getBlacklist().contains(annId));
    }

    @Test
    public void groupWithAnotherUserHasBoth() {
        WorldChatView chat = annWrote();
        // Starting a group chat from Ann's message creates the group ben+ann, starter first, with
        // both as members and the group listed under Ann.
        AppDriver.click(longPress(chat, "from ann").findViewById(R.id.start_groupchat_box));
        assertEquals("ben", AppDriver.read("groups/ben+ann/users/" + uid()));
        assertEquals("ann", AppDriver.read("groups/ben+ann/users/" + annId));
        assertEquals("ben+ann", AppDriver.read("users/" + annId + "/groups/ben+ann"));
        assertEquals("Done creating group", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationOpensTheMapsAppWhenThereIsOne() {
        WorldChatView chat = ChatsTest.page(open("ann@example.com"), WorldChatView.class);
        AppDriver.click(chat.findViewById(R.id.chat_send_location));
        ChatsTest.shown(chat);
        AppDriver.click(chat.findViewById(R.id.map_image));
        // With no activity that resolves the maps intent, tapping the location's map image starts
        // nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        String geo = "geo:52.52,13.405?q=52.52,13.405(Me)";
        String maps = "com.google.android.apps.maps";
        // Once a resolver is registered for the geo intent aimed at the maps package, the same tap
        // starts it with that URI and package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(geo)).setPackage(maps), ShadowResolveInfo.newResolveInfo("Maps", maps, maps + ".Maps"));
        AppDriver.click(chat.findViewById(R.id.map_image));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(geo, started.getDataString());
        assertEquals(maps, started.getPackage());
    }

    @Test
    public void groupIdsAreSanitised() {
        // Symbols, brackets and tabs are dropped, and the 36 characters given are cut to 32. Input
        // left with nothing becomes a random id of two or more lowercase letters.
        assertEquals("abcd", Utils.sanitizeGroupId("a$b[c]\td"));
        assertEquals(32, Utils.sanitizeGroupId("abcdefghijklmnopqrstuvwxyz0123456789").length());
        assertTrue(Utils.sanitizeGroupId(" #. ").matches("[a-z]{2,}"));
    }
}
