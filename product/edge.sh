#!/bin/sh
# Starts the assembled program (build it first: mvn -B verify). Arguments go to the program, e.g. --edge.env=DEV
cd "$(dirname "$0")/target/edge" || exit 1
exec java -jar org.eclipse.equinox.launcher.jar -configuration configuration -data workspace -consoleLog "$@"
