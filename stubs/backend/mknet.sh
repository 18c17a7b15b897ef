#!/bin/sh
# Stand-in for the station's backend: the setting that points the app at it.
# mknet.sh OUTDIR [ADDR]  (ADDR default 127.0.0.1) writes
#   OUTDIR/hosts           every host of stubs/backend/hosts -> ADDR   (-Djdk.net.hosts.file)
#   OUTDIR/backend.p12     the stand-in's key and self-signed certificate, SAN = every host (-Dbackend.keystore)
#   OUTDIR/truststore.jks  that certificate, trusted                  (-Djavax.net.ssl.trustStore)
# Store passwords: changeit. KEYTOOL may name the keytool to use.
set -eu
OUT=${1:?usage: mknet.sh OUTDIR [ADDR]}
ADDR=${2:-127.0.0.1}
KEYTOOL=${KEYTOOL:-keytool}
HOSTS="$(dirname "$0")/hosts"
mkdir -p "$OUT"
NAMES=$(grep -v '^#' "$HOSTS" | grep .)
{ echo "127.0.0.1 localhost"; for h in $NAMES; do echo "$ADDR $h"; done; } > "$OUT/hosts"
SAN=$(for h in $NAMES; do printf 'dns:%s,' "$h"; done | sed 's/,$//')
rm -f "$OUT/backend.p12" "$OUT/backend.crt" "$OUT/truststore.jks"
"$KEYTOOL" -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=backend stand-in" -ext "SAN=$SAN" \
  -storetype PKCS12 -keystore "$OUT/backend.p12" -storepass changeit -keypass changeit
"$KEYTOOL" -exportcert -rfc -alias backend -keystore "$OUT/backend.p12" -storepass changeit -file "$OUT/backend.crt"
"$KEYTOOL" -importcert -noprompt -alias backend -file "$OUT/backend.crt" \
  -storetype JKS -keystore "$OUT/truststore.jks" -storepass changeit
