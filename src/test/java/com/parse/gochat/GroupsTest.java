package com.parse.gochat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.parse.gochat.activities.GroupMessagesActivity;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.chat.chatviews.ChatView;
import com.parse.gochat.chat.chatviews.GroupChatView;
import com.parse.gochat.chat.chatviews.GroupsView;
import com.parse.gochat.chat.chatviews.WorldChatView;
import com.parse.gochat.models.FireGroup;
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
        AppDriver.reset();
    }

    private static MainActivity open(String email) {
        return ChatsTest.openMain(email, 1, ChatsTest.LAT, ChatsTest.LON);
    }

    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static GroupsView groups(Activity main) {
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof GroupsView) return (GroupsView) pager.getChildAt(i);
        }
        throw new AssertionError("no groups tab");
    }

    /** Types the name into the groups tab and taps its icon; the dialog it asks with, if any. */
    private static Dialog enter(Activity main, String name) {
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
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupMessagesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GroupMessagesActivity> screen = Robolectric.buildActivity(GroupMessagesActivity.class, intent).setup();
        AppDriver.idle();
        return screen;
    }

    private static String title(ActivityController<GroupMessagesActivity> screen) {
        return ((Toolbar) screen.get().findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static String listed(Activity main) {
        AppDriver.idle();
        return AppDriver.listTexts(groups(main).findViewById(R.id.groups_list));
    }

    @Test
    public void newNameCreatesTheGroupAndOpensIt() {
        MainActivity ann = open("ann@example.com");
        Dialog ask = enter(ann, " My.Group #1 ");
        assertEquals("Group does not exist. Create?", message(ask));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals("ann", AppDriver.read("groups/mygroup1/users/" + uid()));
        assertEquals("My.Group #1", AppDriver.read("users/" + uid() + "/groups/mygroup1"));
        assertEquals("#mygroup1", title(opened(ann)));
        assertTrue(listed(ann).contains("My.Group #1\nID: #mygroup1\n"));
    }

    @Test
    public void existingNameIsJoinedOnceAndOpened() {
        MainActivity ben = open("ben@example.com");
        press(enter(ben, "Raid"), AlertDialog.BUTTON_POSITIVE);

        MainActivity ann = open("ann@example.com");
        Dialog ask = enter(ann, "raid");
        assertEquals("Group already exists. Join?", message(ask));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals("ann", AppDriver.read("groups/raid/users/" + uid()));
        assertEquals("#raid", title(opened(ann)));

        EditText field = (EditText) groups(ann).findViewById(R.id.group_create_join_text);
        field.setText("RAID");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.idle();
        assertEquals(ann.getString(R.string.group_already_joined), ShadowToast.getTextOfLatestToast());
        assertEquals("#raid", title(opened(ann)));
    }

    @Test
    public void takenOrPrivateNameGetsAFreeId() {
        MainActivity ben = open("ben@example.com");
        press(enter(ben, "Raid"), AlertDialog.BUTTON_POSITIVE);
        FirebaseDatabase.getInstance().getReference("groups/secret").setValue(new FireGroup("secret", "secret", "x", true));

        MainActivity cid = open("cid@example.com");
        press(enter(cid, "raid"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("cid", AppDriver.read("groups/raid1/users/" + uid()));
        assertEquals("#raid1", title(opened(cid)));

        Dialog ask = enter(cid, "secret");
        assertEquals("Group does not exist. Create?", message(ask));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertNull(AppDriver.read("groups/secret/users"));
        assertEquals("#secret1", title(opened(cid)));
    }

    @Test
    public void emptyNamePastesAnIdOrMakesARandomGroup() {
        MainActivity ann = open("ann@example.com");
        Dialog ask = enter(ann, "");
        assertEquals("No name entered", ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        String id = title(opened(ann)).substring(1);
        assertTrue(id, id.matches("[a-z]{2,}"));
        assertEquals("ann", AppDriver.read("groups/" + id + "/users/" + uid()));

        ClipboardManager clipboard = (ClipboardManager) ann.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("id", "#Raid"));
        assertNull(enter(ann, ""));
        assertEquals("#Raid", ((EditText) groups(ann).findViewById(R.id.group_create_join_text)).getText().toString());
    }

    @Test
    public void groupIdsAreSanitised() {
        assertEquals("mygroup1", Utils.sanitizeGroupId(" My.Group #1 "));
        assertEquals("abcd", Utils.sanitizeGroupId("a$b[c]\td"));
        assertEquals(32, Utils.sanitizeGroupId("abcdefghijklmnopqrstuvwxyz0123456789").length());
        assertTrue(Utils.sanitizeGroupId(" #. ").matches("[a-z]{2,}"));
    }
}
