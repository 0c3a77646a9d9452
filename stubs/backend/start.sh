#!/bin/sh
# Starts the back end's stand-in (server.py) and the MQTT broker (Debian's mosquitto) in the background.
# Usage: stubs/backend/start.sh [http port, default 8090]   (env MQTT_PORT, default 1883)
# Pids go to target/backend.pids, logs to target/backend.log and target/mosquitto.log; stop.sh stops them.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
HTTP_PORT=${1:-${BACKEND_PORT:-8090}}
MQTT_PORT=${MQTT_PORT:-1883}
TARGET="$ROOT/target"
PIDS="$TARGET/backend.pids"
mkdir -p "$TARGET"

if [ -s "$PIDS" ]; then
    sh "$HERE/stop.sh"
fi

MOSQUITTO=$(command -v mosquitto || true)
[ -n "$MOSQUITTO" ] || [ ! -x /usr/sbin/mosquitto ] || MOSQUITTO=/usr/sbin/mosquitto
if [ -z "$MOSQUITTO" ]; then
    echo "mosquitto is missing; installing the Debian package" >&2
    SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
    $SUDO apt-get install -y mosquitto >&2 || { $SUDO apt-get update >&2 && $SUDO apt-get install -y mosquitto >&2; }
    MOSQUITTO=$(command -v mosquitto || echo /usr/sbin/mosquitto)
fi

# The broker: local only, anonymous (the app connects with username=account, password=tokenId).
CONF="$TARGET/mosquitto.conf"
cat > "$CONF" <<CONF
listener $MQTT_PORT 127.0.0.1
allow_anonymous true
persistence false
log_dest stdout
CONF

: > "$PIDS"
"$MOSQUITTO" -c "$CONF" > "$TARGET/mosquitto.log" 2>&1 &
echo $! >> "$PIDS"
python3 "$HERE/server.py" --port "$HTTP_PORT" --mqtt-port "$MQTT_PORT" > "$TARGET/backend.log" 2>&1 &
echo $! >> "$PIDS"

if python3 "$HERE/client.py" wait --http "127.0.0.1:$HTTP_PORT" --mqtt "127.0.0.1:$MQTT_PORT" --timeout 20; then
    echo "backend stand-in on http://127.0.0.1:$HTTP_PORT, MQTT broker on tcp://127.0.0.1:$MQTT_PORT (pids in $PIDS)"
else
    echo "backend did not come up; see $TARGET/backend.log and $TARGET/mosquitto.log" >&2
    sh "$HERE/stop.sh"
    exit 1
fi
