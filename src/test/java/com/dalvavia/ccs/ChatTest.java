/*
 * Runs chat scenarios against a live XMPP server, with the app signed in as demo and a second
 * Smack connection, opened for each test, acting as rival. Rival joins multi-user rooms with
 * rivalIn and sends private messages with rivalSays. The app is driven through Device, and await
 * polls its state. After each test, disconnect closes both connections.
 * myChatsAfterAMessageFromRival is shared by two tests: it backgrounds the app, lets rival write,
 * then reopens My chats through the push notification, as a tap on it would.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Chat over the real prosody started by .ci/run (chat/start.sh demo:secret rival:secret), reached
 * at ccs.xmpp.host/ccs.xmpp.port. The app is logged in as demo; rival is a second connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {

	/**
	 * Resource part appended to a room address to look up the app's occupant, e.g. a room address
	 * plus "/demo".
	 */
	static final String DEMO = "/demo";

	/**
	 * Opened in setUp before each test and closed in disconnect after it, so no session outlives a
	 * test.
	 */
	XMPPTCPConnection rival;

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		// Every request to user-validated.php in this class gets "1" as its answer.
		reply("user-validated.php", "1");
		ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("ccs.xmpp.host", "127.0.0.1"),
				Integer.parseInt(System.getProperty("ccs.xmpp.port", "5222")), "jabber.chat.example");
		// The connection is made without TLS.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		rival = new XMPPTCPConnection(config);
		// connect must precede login on the same connection.
		rival.connect();
		// A resource of its own, so that another test run at the same time does not replace this session
		rival.login("rival", Device.md5("secret"), "test" + System.nanoTime());
	}

	@After
	public void disconnect() throws Exception {
		// The app's connection is closed only if the app opened one; it stays null when a test
		// never connected.
		rival.disconnect();
		if (device.core().connection != null) device.core().connection.disconnect();
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		// Each waitFor polls up to 250 times with a 20 ms sleep, so four rounds allow roughly 20 s
		// plus settle time before the final assert fails the test.
		for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) device.waitFor(condition);
		assertTrue(condition.getAsBoolean());
	}

	private MultiUserChat rivalIn(String room) throws Exception {
		// The room address is the room name plus Core.roomsDomain, and rival takes the nickname
		// "rival" in it.
		MultiUserChat chat = new MultiUserChat(rival, room + Core.roomsDomain);
		chat.join("rival");
		return chat;
	}

	private void rivalSays(String text) throws Exception {
		// A one-to-one chat message addressed to demo; the app files it under the sender's chat.
		Message message = new Message("demo" + Chat.chatDomain, Message.Type.chat);
		message.setBody(text);
		rival.sendPacket(message);
	}

	// The app goes to the background: its screen is stopped and none is visible
	private void home() {
		// Removes the top screen from the stack, so current() afterwards returns the screen
		// beneath it.
		device.stack.pop().pause().stop();
	}

	// The texts of a list's rows as its adapter draws them
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<>();
		// A null convertView makes the adapter build every row afresh, off-screen ones included;
		// only visible texts are kept, in the order name, unread, message, so a chat row for rival
		// with one unread gives "rival", "1".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[]{R.id.ChatUserName, R.id.ChatUserUnread, R.id.ChatMessageText}) {
				TextView text = row.findViewById(id);
				if (text != null && text.getVisibility() == View.VISIBLE) texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	// Logged in in the background, rival in both rooms sends a message and the push opens My chats
	private ListView myChatsAfterAMessageFromRival() throws Exception {
		// Rival enters both rooms before the app opens a screen, so it is already present when the
		// app joins.
		device.login(7, "demo", "secret");
		rivalIn("online");
		rivalIn("connected");
		open(ChatChatsActivity.class);
		await(() -> device.core().onlineRoom != null && device.core().onlineRoom.isJoined());
		home();
		// The message is sent only once the app has left the online room, so it arrives while the
		// app is in the background.
		await(() -> !device.core().onlineRoom.isJoined());
		rivalSays("Hello demo");
		await(() -> device.core().getChat("rival") != null);
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "NEW_MESSAGE")));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Starts the first notification's content intent, as a tap on it would.
		device.start(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
		assertEquals(ChatChatsActivity.class, device.current().getClass());
		return (ListView) device.view(R.id.listMessages);
	}

	@Test
	public void loginConnectsAndAPrivateMessageIsStoredUnreadInTheSendersChat() throws Exception {
		reply("user-login.php", Device.loginReply(7, "demo", "secret"));
		open(MenuLoginActivity.class);
		logIn("demo", "secret");
		// Waits for connectedRoom so rival writes only after the app's chat connection is up.
		await(() -> device.core().connectedRoom != null);
		rivalSays("Hello demo");
		await(() -> device.core().getChat("rival") != null);
		Chat chat = device.core().getChat("rival");
		assertEquals(1, chat.unread);
		assertEquals(1, chat.messages.size());
		assertEquals(1, chat.messages.get(0).type);
		assertEquals("Hello demo", chat.messages.get(0).text);
	}

	@Test
	public void userIsInTheOnlineRoomOnlyWhileAScreenIsVisibleAndAlwaysInTheConnectedRoom() throws Exception {
		MultiUserChat online = rivalIn("online");
		MultiUserChat connected = rivalIn("connected");
		device.login(7, "demo", "secret");
		open(ChatChatsActivity.class);
		// Both rooms must list demo as an occupant while a screen is visible.
		await(() -> online.getOccupant(online.getRoom() + DEMO) != null && connected.getOccupant(connected.getRoom() + DEMO) != null);
		home();
		await(() -> online.getOccupant(online.getRoom() + DEMO) == null);
		// Leaving the online room must not take demo out of the connected room.
		assertNotNull(connected.getOccupant(connected.getRoom() + DEMO));
	}

	@Test
	public void myChatsListsTheSenderWithItsUnreadCountAndPresence() throws Exception {
		ListView list = myChatsAfterAMessageFromRival();
		// The row shows the name and the unread count; no message text view is visible in it.
		assertEquals(List.of("rival", "1"), rows(list));
		// Back in the front after a first visit, the app joins the online room again and sees rival there: online
		PorterDuffColorFilter online = new PorterDuffColorFilter(device.current().getColor(R.color.userOnline), PorterDuff.Mode.MULTIPLY);
		// Compares against the multiply filter built from the online colour; await is needed
		// because presence arrives after the app rejoins.
		await(() -> online.equals(list.getChildAt(0).findViewById(R.id.ChatUserStatus).getBackground().getColorFilter()));
	}

	@Test
	public void chatScreenShowsTheMessagesSendsTheReplyAndShowsWhatArrives() throws Exception {
		myChatsAfterAMessageFromRival();
		device.pick(R.id.listMessages, 0);
		assertEquals(ChatIndividualActivity.class, device.current().getClass());
		ListView messages = (ListView) device.view(R.id.listChatMessages);
		assertEquals(List.of("Hello demo"), rows(messages));

		// The collector is created before sending so the reply cannot be missed; nextResult waits
		// up to 5000 ms.
		PacketCollector received = rival.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		device.type(R.id.ChatMessageInput, "Hi rival");
		device.click(R.id.ChatMessageSend);
		Message reply = (Message) received.nextResult(5000);
		assertEquals("Hi rival", reply.getBody());
		// The sender address starts with demo's bare address, followed by the app's resource.
		assertTrue(reply.getFrom().startsWith("demo" + Chat.chatDomain));
		assertEquals(List.of("Hello demo", "Hi rival"), rows(messages));
		// Opening the chat and replying leaves rival's unread count at zero.
		assertEquals(0, device.core().getChat("rival").unread);
		String log = log();
		assertTrue(log, log.contains("send-chat-notification.php user=7&chat_user=rival"));

		rivalSays("See you");
		// The third row appears only after the incoming message reaches the open screen.
		await(() -> rows(messages).size() == 3);
		assertEquals("See you", rows(messages).get(2));
	}

	@Test
	public void feedShowsThePublicRoomsMessagesUntilLeft() throws Exception {
		MultiUserChat feed = rivalIn("feed");
		device.login(7, "demo", "secret");
		open(ChatChatsActivity.class);
		// A list made by the test; accessFeed fills it with room messages prefixed by the sender's
		// nickname.
		ListView list = new ListView(device.current());
		((CCSActivity) device.current()).accessFeed(list);
		await(() -> feed.getOccupant(feed.getRoom() + DEMO) != null);
		feed.sendMessage("Kick-off at nine");
		await(() -> rows(list).contains("rival: Kick-off at nine"));
		((CCSActivity) device.current()).exitFeed();
		// exitFeed must take demo out of the feed room's occupants.
		await(() -> feed.getOccupant(feed.getRoom() + DEMO) == null);
	}
}
