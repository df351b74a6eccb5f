#!/bin/bash
# The start: builds the app, then runs it under Robolectric from Launcher with the stand-in
# server on this machine, driven by the phone console (stubs/console). Commands on standard input.
# Arguments: --no-server  (starts with the server stopped: the no-connection alert)
cd "$(dirname "$0")/.." || exit 1
mvn -q test-compile -DskipTests < /dev/null || exit 1
AAR=target/aar/monitor/classes.jar:target/aar/support-v4/classes.jar:target/aar/support-v4/libs/internal_impl-23.2.1.jar
exec java -Drobolectric.usePreinstrumentedJars=false \
	-cp "target/test-classes:target/classes:$AAR:$(cat target/classpath.txt)" stubconsole.Phone "$@"
