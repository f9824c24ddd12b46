#!/bin/sh
# Starts the chat server (Debian's prosody, run as root with chat/prosody.cfg.lua) in the
# background, waits until its client port answers, and registers the given users.
#
#   chat/start.sh [user:password ...]      e.g. chat/start.sh demo:secret rival:secret
#
# Each password is the one typed on the login screen: the app logs in to the chat with its MD5
# (lowercase hex, as stored in online_password), so that is what gets registered.
# Data, pid file and log go to $CCS_CHAT_DIR (default /tmp/ccs-chat; the data is emptied on each
# start); the client port is $CCS_XMPP_PORT (default 5222) on 127.0.0.1. When this server already
# answers there, only the users are registered.
# Stop it with: kill "$(cat /tmp/ccs-chat/prosody.pid)"
set -e

CONFIG="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
CCS_CHAT_DIR="${CCS_CHAT_DIR:-/tmp/ccs-chat}"
CCS_XMPP_PORT="${CCS_XMPP_PORT:-5222}"
export CCS_CHAT_DIR CCS_XMPP_PORT

port_answers() {
	bash -c "exec 3<>/dev/tcp/127.0.0.1/$CCS_XMPP_PORT" 2>/dev/null
}

if port_answers; then
	if ! kill -0 "$(cat "$CCS_CHAT_DIR/prosody.pid" 2>/dev/null)" 2>/dev/null; then
		echo "chat/start.sh: port $CCS_XMPP_PORT is held by another server (the package's own prosody service? service prosody stop)" >&2
		exit 1
	fi
	echo "chat/start.sh: port $CCS_XMPP_PORT already answers; registering the users only"
else
	rm -rf "$CCS_CHAT_DIR/data"
	mkdir -p "$CCS_CHAT_DIR/data" "$CCS_CHAT_DIR/certs"
	# -D: into the background once started; the pid goes to $CCS_CHAT_DIR/prosody.pid
	prosody --config "$CONFIG" -D
	tries=0
	until port_answers; do
		tries=$((tries + 1))
		if [ "$tries" -ge 100 ]; then
			echo "chat/start.sh: prosody did not open port $CCS_XMPP_PORT; see $CCS_CHAT_DIR/prosody.log" >&2
			exit 1
		fi
		sleep 0.1
	done
fi

for pair in "$@"; do
	user="${pair%%:*}"
	password="$(printf '%s' "${pair#*:}" | md5sum | cut -d' ' -f1)"
	prosodyctl --config "$CONFIG" register "$user" jabber.chat.example "$password"
done

echo "chat/start.sh: prosody on 127.0.0.1:$CCS_XMPP_PORT, data and log in $CCS_CHAT_DIR"
