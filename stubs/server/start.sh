#!/usr/bin/env bash
# Starts the stand-in server (StubServer.java: vendor server + AMap web service) in the background for
# local runs and tests. Everything it makes goes to <repo>/.stub/: keystore.p12 (password changeit, also the
# app JVM's trust store), hosts (for -Djdk.net.hosts.file), server.log, server.pid.
set -euo pipefail
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
root="$(cd "$here/../.." && pwd)"
stub="$root/.stub"
ip="${STUB_IP:-127.0.0.1}"  # another loopback address lets a second checkout run its own server
mkdir -p "$stub"

if [ ! -f "$stub/keystore.p12" ]; then
  keytool -genkeypair -keyalg RSA -keysize 2048 -alias stub -dname CN=appdata.vendor.example \
    -ext SAN=dns:appdata.vendor.example,dns:restapi.amap.com,dns:www.vendor.example \
    -validity 3650 -storetype PKCS12 -keystore "$stub/keystore.p12" -storepass changeit -keypass changeit >/dev/null
fi

# the three served names, plus the help/agency page hosts the app's code links to (plain HTTP)
for h in appdata.vendor.example restapi.amap.com www.vendor.example \
         houtai.vendor.example www.registration.example www.appmaker.example www.helpsite.example; do
  echo "$ip $h"
done > "$stub/hosts"

if [ -f "$stub/server.pid" ]; then
  old="$(cat "$stub/server.pid")"
  if kill -0 "$old" 2>/dev/null; then
    kill "$old"
    for _ in $(seq 1 50); do kill -0 "$old" 2>/dev/null || break; sleep 0.1; done
  fi
  rm -f "$stub/server.pid"
fi

nohup java "$here/StubServer.java" "$here/data" "$stub/keystore.p12" changeit >"$stub/server.log" 2>&1 &
pid=$!
echo "$pid" >"$stub/server.pid"

for _ in $(seq 1 120); do
  if (exec 3<>/dev/tcp/$ip/443) 2>/dev/null && (exec 3<>/dev/tcp/$ip/80) 2>/dev/null; then
    echo "stand-in server running (pid $pid, log $stub/server.log)"
    exit 0
  fi
  if ! kill -0 "$pid" 2>/dev/null; then break; fi
  sleep 0.5
done
echo "stand-in server did not start; see $stub/server.log:" >&2
tail -n 20 "$stub/server.log" >&2
exit 1
