#!/usr/bin/env bash
# Makes the self-signed certificate that the replacement server (stubs/server) presents and the test JVM
# trusts, with every host name of the hosts file as a subject alternative name.
# usage: test-tls.sh <hosts file> <keystore>
set -euo pipefail
hosts=$1 store=$2
[ -f "$store" ] && [ "$store" -nt "$hosts" ] && exit 0
mkdir -p "$(dirname "$store")" && rm -f "$store"
san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' "$hosts")
keytool -genkeypair -noprompt -alias test-tls -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=test server" \
  -ext "SAN=${san}ip:127.0.0.1" -keystore "$store" -storetype PKCS12 -storepass changeit -keypass changeit
