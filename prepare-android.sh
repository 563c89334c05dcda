#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin wrote
# target/aars-main.txt (compile-scope AARs) and target/aars-test.txt (AARs of all scopes).
#  1. unpack each AAR; its classes.jar (and libs/*.jar) go into target/classes (compile scope)
#     or target/test-classes (test-only, e.g. androidx.test:monitor)
#  2. aapt: app res + every AAR res -> R.java for the app and for every library package, and resources.ap_
#  3. write com/android/tools/test_config.properties so that Robolectric uses that manifest and apk
#  4. make a self-signed key store for https://api.example and https://app.example, and a trust store holding its certificate (used by the stand-in in stubs/)
set -euo pipefail
B=$(cd "${1:-.}" && pwd); T=$B/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.event.onistech.eventplanner
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

main_aars=$(tr ':' '\n' < "$T/aars-main.txt")
res_args=(); pkgs=()
for aar in $(tr ':' '\n' < "$T/aars-test.txt"); do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if grep -qxF "$aar" <<< "$main_aars"; then dest=$T/classes; else dest=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
  if [ "$dest" != "$T/classes" ]; then continue; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res_args+=(-S "$d/res"); fi
  # a non-empty R.txt means the library's code may use <its package>.R
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [[ " ${pkgs[*]} " != *" $p "* ]]; then pkgs+=("$p"); fi
  fi
done

# the app's res comes first and wins; library res dirs are overlays
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$B/src/main/res" "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS

if [ ! -f "$T/tls/truststore.p12" ]; then
  mkdir -p "$T/tls"
  keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:app.example -storetype PKCS12 -keystore "$T/tls/server.p12" \
    -storepass changeit -keypass changeit
  keytool -exportcert -alias api -keystore "$T/tls/server.p12" -storepass changeit -file "$T/tls/api.crt"
  keytool -importcert -noprompt -alias api -file "$T/tls/api.crt" -storetype PKCS12 \
    -keystore "$T/tls/truststore.p12" -storepass changeit
fi
echo "prepare-android: $(( ${#res_args[@]} / 2 )) AAR res dirs; R.java for $APP_PKG ${pkgs[*]}"
