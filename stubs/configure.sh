#!/bin/sh
# Stand-in for the server install's configure script (stubs/), which the install goal runs in
# MW_HOME after extracting the zip: it checks that MW_HOME holds the extracted server.
if [ ! -f "$MW_HOME/wlserver/server/lib/weblogic.jar" ]; then
    echo "MW_HOME does not hold a server install: $MW_HOME"
    exit 1
fi
echo "Configured the server in $MW_HOME with JAVA_HOME $JAVA_HOME"
