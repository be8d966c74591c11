#!/bin/bash
# aapt (v1) step: R.java for our package + every AAR package, and a binary resource APK for Robolectric.
set -euo pipefail
ANDROID_JAR=${1:-/usr/share/android-framework-res/framework-res.apk}
B=target; G=$B/generated-sources/aapt; O=$B/aapt
rm -rf "$G" "$O"; mkdir -p "$G" "$O/assets" $B/test-classes/com/android/tools
res=(-S src/main/res -S stubs/res)                      # first -S wins; stubs/res holds the uikit stand-in's font
n=0   # AAR res dirs are aapt2 output: rewrite the few constructs aapt v1 rejects
while read -r d; do
  [ -n "$d" ] || continue; n=$((n+1)); c=$O/res/$n; mkdir -p "$c"; cp -r "$d"/. "$c/"
  find "$c" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
  # framework-res.apk is Android 10 (API 29): drop attributes newer than that (android:lStar, API 31)
  { grep -rlE 'android:lStar' "$c" || true; } | xargs -r sed -i -E 's#<attr name="android:lStar"\s*/>##g; s#\s+android:lStar="[^"]*"##g'
  res+=(-S "$c")
done < $B/aars/res-dirs.txt
while read -r d; do [ -n "$d" ] && cp -r "$d"/. "$O/assets/"; done < $B/aars/assets-dirs.txt
[ -d src/main/assets ] && cp -r src/main/assets/. "$O/assets/"
extra=$(cat $B/aars/packages.txt):ru.galrivio.uikit
aapt package -f -m --auto-add-overlay --no-crunch --min-sdk-version 24 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml "${res[@]}" -A "$O/assets" -I "$ANDROID_JAR" \
  -J "$G" ${extra:+--extra-packages "$extra"} -F "$O/resources.ap_"
cat > $B/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$O/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$O/assets
android_custom_package=ru.galrivio.prayertimes
P
echo "aapt: $(find "$G" -name R.java | wc -l) R.java files, $(du -h "$O/resources.ap_" | cut -f1) resources.ap_"
