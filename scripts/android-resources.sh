#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources:
# unpacks the AARs that Maven resolved (their classes.jar into target/classes, their res/ for aapt),
# makes R for the app and each package that reads its own R from one merged resource table (Debian's aapt),
# and writes the resource package and com/android/tools/test_config.properties that Robolectric loads.
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aar
rm -rf "$aars"; mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
ressets=()
for f in "$target"/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$aars/$n"
  unzip -q -o "$f" -d "$aars/$n"
  if [ -f "$aars/$n/classes.jar" ]; then
    unzip -qq -o "$aars/$n/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  fi
  [ -d "$aars/$n/res" ] && ressets+=(-S "$aars/$n/res")
done
packages=com.welrotec.mobileid.sdk.highlevel:com.welrotec.mobileid.sdk.notifications:android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.mediacompat:com.google.zxing.client.android:me.zhanghai.android.patternlock
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${ressets[@]}" \
  "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
# aapt also writes Manifest.java (the manifest's own permissions) into each package; the app's is checked in.
find "$target/generated-sources/r" -name Manifest.java -delete
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.welrotec.mobileid.standaloneapplication
PROPS
