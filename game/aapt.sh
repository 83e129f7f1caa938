#!/usr/bin/env bash
# Links src/main/res and the res/ of each unpacked AAR with Debian's aapt: R classes (the app's and each
# AAR's package) into target/generated-sources/r, and the resource package that Robolectric loads.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
out="$root/game/target"
aar="$root/aars/target/aar"
mkdir -p "$out/generated-sources/r" "$out/generated-test-resources/com/android/tools"
res=(-S "$root/src/main/res")
pkgs=()
for d in "$aar"/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$root/src/main/assets
PROPS
