#!/usr/bin/env bash
# Runs the given command with the stand-in site (stubs/site) up, and takes the site down after it.
# The command starts only once the site answers.
set -u
cd "$(dirname "$0")/.."
java stubs/site/StandInSite.java stubs/site/sales.txt &
site=$!
trap 'kill $site 2>/dev/null' EXIT
for i in $(seq 1 300); do
	(exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break
	kill -0 $site 2>/dev/null || { echo "the stand-in site did not start" >&2; exit 1; }
	sleep 0.2
done
"$@"
