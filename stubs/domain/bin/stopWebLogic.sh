#!/bin/sh
# Stand-in for a domain's stop script (stubs/): stops the server that startWebLogic.sh started.
# Usage: stopWebLogic.sh USER PASSWORD URL
DOMAIN_HOME=$(cd "$(dirname "$0")/.." && pwd)
if [ $# -lt 3 ]; then
    echo "Usage: stopWebLogic.sh USER PASSWORD URL"
    exit 1
fi
if [ ! -f "$DOMAIN_HOME/server.pid" ]; then
    echo "No server is running in $DOMAIN_HOME"
    exit 1
fi
kill "$(cat "$DOMAIN_HOME/server.pid")" && rm "$DOMAIN_HOME/server.pid"
echo "Stopped the server at $3 as $1"
