#!/bin/sh
# Stops what start.sh started: the processes whose ids are in target/backend.pids, then removes that file.
HERE=$(cd "$(dirname "$0")" && pwd)
PIDS="$(cd "$HERE/../.." && pwd)/target/backend.pids"
[ -f "$PIDS" ] || exit 0
for pid in $(cat "$PIDS"); do
    kill "$pid" 2>/dev/null || true
done
for pid in $(cat "$PIDS"); do
    n=0
    while kill -0 "$pid" 2>/dev/null && [ $n -lt 50 ]; do sleep 0.1; n=$((n + 1)); done
    kill -9 "$pid" 2>/dev/null || true
done
rm -f "$PIDS"
