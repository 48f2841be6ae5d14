#!/bin/sh
# Stand-in for a domain's start script (stubs/): runs the stand-in server of $MW_HOME's
# weblogic.jar on the port in config/listen-port (7001 without it) until stopWebLogic.sh stops it.
DOMAIN_HOME=$(cd "$(dirname "$0")/.." && pwd)
PORT=7001
if [ -f "$DOMAIN_HOME/config/listen-port" ]; then
    PORT=$(cat "$DOMAIN_HOME/config/listen-port")
fi
echo $$ > "$DOMAIN_HOME/server.pid"
exec java -cp "$MW_HOME/wlserver/server/lib/weblogic.jar" weblogic.Server "$PORT"
