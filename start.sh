#!/bin/sh
# Starts the program: the chat server (chat/start.sh), then the app from its launcher, through Robolectric, against the game-server
# stand-in (data in stubs/gameserver-data, or $CCS_DATA). Arguments are steps, e.g.
#   ./start.sh 'click=button_online_login_email;login_username=demo;login_password=secret;click=button_online_login_send'
# Each screen's texts are printed and its PNG is written to target/start/.
set -e
cd "$(dirname "$0")"
sh chat/start.sh demo:secret rival:secret
exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dccs.data="${CCS_DATA:-stubs/gameserver-data}" -Dccs.steps="$*"
