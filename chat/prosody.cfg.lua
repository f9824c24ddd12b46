-- Prosody configuration for the app's chat server (Debian's prosody 0.12).
-- chat/start.sh runs it with CCS_CHAT_DIR set to a folder (default /tmp/ccs-chat) that holds the
-- data, the pid file and the log, and CCS_XMPP_PORT set to the client port (5222 unless given).

-- start.sh runs as root; without this prosody would try to switch to the prosody user.
run_as_root = true

data_path = ENV_CCS_CHAT_DIR .. "/data"
pidfile = ENV_CCS_CHAT_DIR .. "/prosody.pid"
log = { info = ENV_CCS_CHAT_DIR .. "/prosody.log" }
-- No TLS, so no certificates; an empty folder keeps prosody from looking next to this file
certificates = ENV_CCS_CHAT_DIR .. "/certs"

modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }
-- No server-to-server traffic: the chat has one domain
modules_disabled = { "s2s" }

-- Clients connect only over loopback, where a plain login without TLS is allowed
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_CCS_XMPP_PORT) or 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

authentication = "internal_hashed"
storage = "internal"

VirtualHost "jabber.chat.example"

-- Rooms online@, connected@ and the feed room are created by the first user who joins them and
-- open at once, with no owner configuration
Component "conference.jabber.chat.example" "muc"
	muc_room_locking = false
	restrict_room_creation = false
