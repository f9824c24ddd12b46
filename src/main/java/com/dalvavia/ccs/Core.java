package com.dalvavia.ccs;

import android.app.Application;
import android.media.MediaPlayer;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the local database, the logged in user, the chat connection, the menu
 * music, the navigation info the screens restore and the queue of match movements to upload.
 */
public class Core extends Application {

	DataLayer d;
	int user;
	String username;
	String unique_id;

	// Chat connection and rooms, set on the chat worker and read by the screens
	volatile XMPPTCPConnection connection;
	volatile MultiUserChat onlineRoom, connectedRoom;
	volatile Roster roster;
	// The chat screen in front, shown again when a message arrives
	volatile ChatIndividualActivity chatScreen;
	// My chats in front, refreshed when the online room is joined
	volatile ChatChatsActivity chatsScreen;
	private volatile MultiUserChat feedRoom;
	private volatile String chatNickname;
	// Connecting, logging in and joining or leaving rooms run here, one at a time and in order
	private final ExecutorService chatWorker = Executors.newSingleThreadExecutor();
	static final String xmppDomain = "jabber.chat.example";
	static final String roomsDomain = "@conference.jabber.chat.example";

	// Number of screens between onResume and onStop
	private int activities = 0;
	private final HashMap<String, Integer> navigationInfo = new HashMap<>();
	MediaPlayer music;
	private final LinkedList<MatchMovement> movementsToSend = new LinkedList<>();
	private boolean sendingMovements = false;

	@Override
	public void onCreate() {
		super.onCreate();
		d = new DataLayer(this);
	}

	// Called when a screen comes to the front. After a restart of the app the stored login is
	// connected again here.
	public synchronized void beOnline() {
		activities++;
		if (connection == null && !d.getOption("online_username", "").equals("")) {
			connect();
		} else {
			updateRooms();
		}
	}

	public synchronized void updateActivities(int value) {
		activities = Math.max(0, activities + value);
		updateRooms();
	}

	public synchronized boolean ccsIsRunning() {
		return activities > 0;
	}

	// Chat: the server's host and port come from the ccs.xmpp.host and ccs.xmpp.port settings; the
	// XMPP domain stays jabber.chat.example. The user logs in with the stored username and MD5
	// password; a previous connection is closed.
	public void connect() {
		final String name = d.getOption("online_username", "");
		final String password = d.getOption("online_password", "");
		String host = System.getProperty("ccs.xmpp.host", xmppDomain);
		ConnectionConfiguration config = new ConnectionConfiguration(host, Integer.parseInt(System.getProperty("ccs.xmpp.port", "5222")), xmppDomain);
		// Without TLS only on loopback
		if (host.equals("127.0.0.1") || host.equals("localhost")) {
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		}
		final XMPPTCPConnection previous = connection;
		final XMPPTCPConnection conn = new XMPPTCPConnection(config);
		connection = conn;
		onlineRoom = null;
		connectedRoom = null;
		roster = null;
		feedRoom = null;
		chatWorker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (previous != null) {
						previous.disconnect();
					}
				} catch (SmackException.NotConnectedException e) {
					// Already closed
				}
				try {
					// Added before the login, which delivers the messages kept while offline
					conn.addPacketListener(messageListener, new MessageTypeFilter(Message.Type.chat));
					conn.connect();
					conn.login(name, password);
					roster = conn.getRoster();
					chatNickname = name;
					// The connected room is kept while the connection lives; the online room only
					// while a screen is visible (updateRooms)
					MultiUserChat connected = new MultiUserChat(conn, "connected" + roomsDomain);
					connected.join(name);
					connectedRoom = connected;
					onlineRoom = new MultiUserChat(conn, "online" + roomsDomain);
					updateRooms();
				} catch (SmackException | IOException | XMPPException e) {
					e.printStackTrace();
					// getChatConnection connects again next time
					if (connection == conn) {
						connection = null;
					}
					try {
						conn.disconnect();
					} catch (SmackException.NotConnectedException e1) {
						// Already closed
					}
				}
			}
		});
	}

	// In the online room while a screen is visible, out of it while none is
	private void updateRooms() {
		chatWorker.execute(new Runnable() {
			@Override
			public void run() {
				MultiUserChat room = onlineRoom;
				if (room == null) return;
				try {
					if (ccsIsRunning() && !room.isJoined()) {
						room.join(chatNickname);
						final ChatChatsActivity screen = chatsScreen;
						if (screen != null) {
							screen.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									screen.refreshUsers();
								}
							});
						}
					} else if (!ccsIsRunning() && room.isJoined()) {
						room.leave();
						// Smack drops a room's listeners when it is left, so the next join takes a new room
						onlineRoom = new MultiUserChat(connection, "online" + roomsDomain);
					}
				} catch (SmackException | XMPPException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// A private message is stored in the sender's chat as unread, creating the chat if needed
	private final PacketListener messageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			if (message.getBody() == null) return;
			String user = Chat.getUserFromString(StringUtils.parseBareAddress(message.getFrom()));
			synchronized (d) {
				Chat chat = getChat(user);
				if (chat == null) {
					chat = new Chat(user, 0);
				}
				chat.addUnreadedMessage(message.getBody());
				d.saveChat(chat);
			}
			final ChatIndividualActivity screen = chatScreen;
			if (screen != null) {
				screen.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						screen.showMessages();
					}
				});
			}
		}
	};

	// The stored chat with user, or null
	Chat getChat(String user) {
		for (Chat chat : d.getChats()) {
			if (user.equals(chat.user)) return chat;
		}
		return null;
	}

	// Joins the public room and shows its messages, as "nickname: text", in the list as they come
	public void accessFeed(final CCSActivity activity, ListView messages) {
		final ArrayList<String> lines = new ArrayList<>();
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.activity_chat_message_row, R.id.ChatMessageText, lines);
		messages.setAdapter(adapter);
		if (connection == null) {
			connect();
		}
		chatWorker.execute(new Runnable() {
			@Override
			public void run() {
				XMPPTCPConnection conn = connection;
				if (conn == null || !conn.isAuthenticated()) return;
				MultiUserChat room = new MultiUserChat(conn, "feed" + roomsDomain);
				room.addMessageListener(new PacketListener() {
					@Override
					public void processPacket(Packet packet) {
						final Message message = (Message) packet;
						if (message.getBody() == null) return;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								lines.add(StringUtils.parseResource(message.getFrom()) + ": " + message.getBody());
								adapter.notifyDataSetChanged();
							}
						});
					}
				});
				try {
					room.join(chatNickname);
					feedRoom = room;
				} catch (SmackException | XMPPException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void exitFeed() {
		chatWorker.execute(new Runnable() {
			@Override
			public void run() {
				MultiUserChat room = feedRoom;
				feedRoom = null;
				if (room == null) return;
				try {
					room.leave();
				} catch (SmackException.NotConnectedException e) {
					// The connection is gone, and the room with it
				}
			}
		});
	}

	// Menu music, only while settings_music is "1"
	public void startMusic() {
		if (!d.getOption("settings_music", "1").equals("1")) return;
		if (music == null) {
			music = MediaPlayer.create(this, R.raw.music);
			if (music == null) return;
			music.setLooping(true);
		}
		if (!music.isPlaying()) music.start();
	}

	public void stopMusic() {
		if (music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}

	// Navigation info kept in memory while the app lives; -1 when nothing was stored
	public int getNavigationInfo(String key) {
		return getNavigationInfo(key, -1);
	}

	public synchronized int getNavigationInfo(String key, int def) {
		Integer value = navigationInfo.get(key);
		return value == null ? def : value;
	}

	public synchronized void updateNavigationInfo(String key, int value) {
		navigationInfo.put(key, value);
	}

	// Match movements are uploaded in order, one at a time, on a worker thread
	public void addMovementToSend(MatchMovement movement) {
		if (movement == null) return;
		synchronized (movementsToSend) {
			movementsToSend.add(movement);
		}
	}

	// Called on every frame of the game loop, so it never blocks
	public void sendMovements() {
		synchronized (movementsToSend) {
			if (sendingMovements || movementsToSend.isEmpty()) return;
			sendingMovements = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						MatchMovement movement;
						synchronized (movementsToSend) {
							movement = movementsToSend.peek();
							if (movement == null) {
								sendingMovements = false;
								return;
							}
						}
						if (movement.tacticToSend) {
							CCSActivity.ic.uploadMatchTactical(movement);
						} else if (movement.finished) {
							CCSActivity.ic.uploadFinishedMatchMovement(movement);
						} else {
							CCSActivity.ic.uploadMatchMovement(movement);
						}
						synchronized (movementsToSend) {
							movementsToSend.poll();
						}
					}
				} catch (IOException e) {
					// The movement stays at the head of the queue for the next call
					synchronized (movementsToSend) {
						sendingMovements = false;
					}
				}
			}
		}).start();
	}
}
