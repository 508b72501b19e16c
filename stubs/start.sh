#!/bin/sh
# Starts the stub server (stubs/server.py: the backend and Google location stand-in) in the
# background unless something already answers on the port, then waits until it answers.
# Usage: stubs/start.sh [port]   (default 443). The server stops when the process that ran this
# script ends (STUB_WATCH_PID=0 keeps it running until it is killed). Log: $STUB_LOG.
PORT="${1:-443}"
DIR="$(cd "$(dirname "$0")" && pwd)"
answers() {
    python3 -c "import socket,sys; socket.create_connection(('localhost', int(sys.argv[1])), 1).close()" "$PORT" 2>/dev/null
}
answers && exit 0
nohup python3 "$DIR/server.py" --port "$PORT" --watch "${STUB_WATCH_PID:-$PPID}" >"${STUB_LOG:-/tmp/stub-server.log}" 2>&1 &
i=0
until answers; do
    i=$((i + 1))
    if [ "$i" -gt 100 ]; then
        echo "stub server did not start on port $PORT; see ${STUB_LOG:-/tmp/stub-server.log}" >&2
        exit 1
    fi
    sleep 0.1
done
