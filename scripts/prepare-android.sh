#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, runs aapt over the
# app's, the AARs' and the stand-ins' resources, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-unpacked" "$t/merged-assets" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/merged-assets" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

res_args=(-S "$base/src/main/res")
[ -d "$base/stubs/res" ] && res_args+=(-S "$base/stubs/res")
packages=()
[ -f "$base/stubs/packages" ] && packages+=($(cat "$base/stubs/packages"))

for scope in main test; do
  classes=$t/classes; [ $scope = test ] && classes=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e "$t/aar/main/$(basename "$aar")" ] && continue
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ $scope = test ] && continue
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/merged-assets/"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  done
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$t/merged-assets/"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -A "$t/merged-assets" -J "$t/generated-sources/r" \
  --extra-packages "$extra" -F "$t/resources.ap_"

# javac sees Context without the hidden getUserId() that android-all keeps (see HideUserId.java)
java "$base/scripts/HideUserId.java" "$1" "$t/classes"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=jp.solvadex
PROPS
