#!/bin/bash
# Starts the game under Robolectric and performs the steps given as arguments, one argument a
# step: a call the game makes ("initSDK", "Login", "pay SKU EXTINFO", "gotoGame JSON", ...), an
# SDK facade's call ("WASocialProxy.shareInviteLink 1"), "tap:NAME" (a view's id name or text in
# the window on top; "tap:NAME#N" the N-th), "back", "grant"/"deny" (the permission prompt),
# "push TITLE TEXT" (a push message), "home", "alarms" or "open" (the latest notification),
# "type:NAME=TEXT" (into the text field whose id name or hint is NAME; TEXT "@code": the
# verification code sent last), "wait SECONDS" (time passes), "say TEXT" (into the microphone)
# or "link URL" (the game is opened from that link).
# README.md, section Start, tells more.
# Example: bash start.sh initSDK Login tap:Agree tap:wa_sdk_iv_icon Login
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
printf '%s\n' "$@" > target/start-steps.txt
mvn -q test -Dtest=StartCommand -Dsurefire.failIfNoSpecifiedTests=false
