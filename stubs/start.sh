#!/usr/bin/env bash
# Starts the backend stand-ins on this machine: PostgreSQL, parse-server with the app's cloud code
# and the Google stand-in (parse/server.js). Idempotent: installs what is missing, creates the
# database, makes the TLS certificate, the Java trust store and the hosts file in OUT (the test JVM
# reads them, see pom.xml), and starts the server unless it is up already.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$(mkdir -p "${1:-$here/../target/stub}" && cd "${1:-$here/../target/stub}" && pwd)

if ! command -v pg_ctlcluster >/dev/null || ! ls /etc/postgresql/*/main >/dev/null 2>&1; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql openssl
fi
version=$(ls /etc/postgresql | sort -n | tail -1)
pg_ctlcluster "$version" main start >/dev/null 2>&1 || true
psql_admin() { su postgres -c "psql -qtAc \"$1\""; }
[ "$(psql_admin "select 1 from pg_roles where rolname='fasttube'")" = 1 ] ||
  psql_admin "create role fasttube login superuser password 'fasttube'"
[ "$(psql_admin "select 1 from pg_database where datname='fasttube'")" = 1 ] ||
  psql_admin "create database fasttube owner fasttube"

[ -d "$here/parse/node_modules/parse-server" ] || (cd "$here/parse" && npm ci --no-audit --no-fund)

hosts="accounts.google.com www.googleapis.com lh3.googleusercontent.com"
echo "127.0.0.1 localhost $hosts" > "$out/hosts"
if [ ! -f "$out/truststore.jks" ]; then
  san=$(printf 'DNS:%s,' $hosts)
  openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=google-stand-in" \
    -addext "subjectAltName=${san%,}" -keyout "$out/key.pem" -out "$out/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias google-stand-in -file "$out/cert.pem" \
    -keystore "$out/truststore.jks" -storepass changeit >/dev/null
fi

# up, and serving the certificate in OUT (a server of another checkout, or one started before
# OUT was cleaned, serves another)
up() {
  curl -s http://localhost:1337/parse/health | grep -q ok &&
    curl -s -o /dev/null --cacert "$out/cert.pem" --resolve lh3.googleusercontent.com:443:127.0.0.1 https://lh3.googleusercontent.com/
}
if ! up; then
  # a server that is half up, or serves another certificate, makes way
  pkill -KILL -f "node .*/stubs/parse/server.js" || true
  for _ in $(seq 20); do pgrep -f "node .*/stubs/parse/server.js" >/dev/null || break; sleep 0.5; done
  (cd "$out" && exec nohup node "$here/parse/server.js" "$out/key.pem" "$out/cert.pem" > "$out/server.log" 2>&1) &
  for _ in $(seq 60); do
    grep -q "stand-ins ready" "$out/server.log" && break
    kill -0 $! 2>/dev/null || { cat "$out/server.log"; exit 1; }
    sleep 1
  done
  up || { cat "$out/server.log"; exit 1; }
fi
echo "stand-ins up"
