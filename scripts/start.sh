#!/usr/bin/env bash
# Builds the server and runs monopoly.Main. When the server ends with status 3
# (the admin page action.restart) it is started again; any other status ends this script.
# Extra arguments go to Maven, e.g. -Dgame.port=5556 to override server.properties.
cd "$(dirname "$0")/.." || exit 1
mvn -q -B -DskipTests compile || exit $?
while true; do
    mvn -q -B exec:java "$@"
    status=$?
    if [ "$status" -ne 3 ]; then
        exit "$status"
    fi
    echo "start.sh: restart requested, starting the server again"
done
