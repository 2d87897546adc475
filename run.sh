#!/usr/bin/env bash
# Starts the program in the example host. Leading -Dname=value arguments are JVM system
# properties (e.g. -DPL_COMMAND_LINE_CREATE="/tmp/prog a b"); the rest go to the command line
# (e.g. --debug-binary="/tmp/prog a b"). PL_USERDIR names the user folder (its name holds -pl-).
set -e
here=$(cd "$(dirname "$0")" && pwd)
(cd "$here" && mvn -q package -DskipTests)
jvm=()
while [ $# -gt 0 ] && [[ "$1" == -D* ]]; do jvm+=("$1"); shift; done
exec java --add-opens java.base/java.net=ALL-UNNAMED \
    -Dnetbeans.home="$here/target/nb/netbeans" -Dnetbeans.user="${PL_USERDIR:-$here/target/userdir-pl-run}" \
    "${jvm[@]}" -cp "$here/target/projectless-1.0-SNAPSHOT.jar:$(cat "$here/target/classpath.txt")" host.ExampleHost "$@"
