#!/bin/sh
# Starts the Vista stand-in server (see src/main/java/vista/standin/VistaServer.java) on this machine,
# after `mvn install` has built it: a private PostgreSQL database on 127.0.0.1:PORT (default 5433, the
# Vista preference page's default) in DIR (default /tmp/vista-standin), and the CORBA site manager.
#   vista-server.sh [DIR [PORT]]
# Needs Debian's postgresql package. Stop it with Ctrl-C.
here=$(cd "$(dirname "$0")" && pwd)
exec java -cp "$here/target/vista-server-1.0.0.jar:$here/target/lib/*" vista.standin.VistaServer "$@"
