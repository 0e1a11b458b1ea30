#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; pom.xml runs it in generate-sources.
# Usage: android-res.sh FRAMEWORK_RES_APK UPDATES_KEY_STORE  (from the project's root)
# - the support library's AARs (target/aar/main): classes into target/classes, res/ to aapt;
# - androidx.test's AARs (target/aar/test): classes into target/robolectric for the tests;
# - Debian's aapt: R classes for the app and each AAR's package, and the resource package;
# - Robolectric's com/android/tools/test_config.properties;
# - the key pair that stubs/updates serves and the tests trust.
set -euo pipefail
framework=$1 store=$2
t=$PWD/target
res=(-S src/main/res) packages=()
mkdir -p "$t/classes" "$t/robolectric/com/android/tools" "$t/generated-sources/r"
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  dir=$t/aar/unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  case $aar in */main/*) classes=$t/classes ;; *) classes=$t/robolectric ;; esac
  [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
  if [[ $aar == */main/* && -d $dir/res ]]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$t/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/robolectric/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lanvaro.software.cellcountnumber
EOF
if [ ! -f "$store" ]; then
  keytool -genkeypair -alias updates -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -dname CN=updates.example -ext SAN=dns:updates.example -keystore "$store" -storepass changeit
fi
