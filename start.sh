#!/bin/sh
# Starts the program that `mvn verify` assembled in product/target/app.
# Without a display, run it as: xvfb-run -a ./start.sh
app="$(cd "$(dirname "$0")" && pwd)/product/target/app"
exec java -jar "$app"/plugins/org.eclipse.equinox.launcher-*.jar -configuration "file:$app/configuration/" -consoleLog "$@"
