#!/bin/sh
# Starts the app as Unity and the phone would, reading Unity's calls from standard input (README.md).
# Usage: sh start.sh [NIAPUnityPluginActivity]
cd "$(dirname "$0")" && mvn -q test-compile </dev/null >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
	-cp "target/test-classes:target/classes:$(cat target/classpath)" com.zalrovik.Start "$@"
