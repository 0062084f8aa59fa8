#!/bin/bash
# Starts the local stand-in server (stubs/local-server, 127.0.0.1:18443 and :18444, the gateway and fallback
# gateway ports conf/configuration.xml names) unless one already listens there, then the assembled program
# (build both first: mvn -B verify). Arguments go to the program, e.g. --edge.env=DEV
here=$(cd "$(dirname "$0")" && pwd)
if ! (exec 3<>/dev/tcp/127.0.0.1/18443) 2>/dev/null; then
  java -Dlocalserver.program="$here/target/edge" -jar "$here/../stubs/local-server/target/local-server-1.0.0.jar" 18443 18444 &
  server=$!
  trap 'kill $server' EXIT INT TERM
fi
cd "$here/target/edge" || exit 1
# --add-opens: RestService clears the JDK's HTTP authentication cache by reflection
java --add-opens java.base/sun.net.www.protocol.http=ALL-UNNAMED -Dslap_enabled=false -jar org.eclipse.equinox.launcher.jar -configuration configuration -data workspace -consoleLog "$@"
