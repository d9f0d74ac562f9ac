#!/bin/bash
# Starts the game under Robolectric and performs the steps given as arguments, one argument a
# step: a call the game makes ("initSDK", "Login", "pay SKU EXTINFO", "gotoGame JSON", ...),
# "tap:NAME" (a view's id name or text in the window on top; "tap:NAME#N" the N-th) or "back".
# Example: bash start.sh initSDK Login tap:Agree tap:wa_sdk_iv_icon Login
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
printf '%s\n' "$@" > target/start-steps.txt
mvn -q test -Dtest=StartCommand -Dsurefire.failIfNoSpecifiedTests=false
