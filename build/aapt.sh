#!/bin/bash
# Generates R (for the app and every AAR package) and the resource apk with Debian's aapt, puts each
# AAR's classes.jar onto the class paths and writes Robolectric's test_config.properties.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/classes" "$target/generated-test-resources/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for file in "$target"/aar/*.aar; do
    aar="${file%.aar}"
    if [ ! -d "$aar" ]; then
        # unzip exits 11 when an AAR lacks one of the names
        unzip -qqo "$file" classes.jar 'res/*' AndroidManifest.xml -d "$aar" 2>/dev/null || [ $? -eq 11 ]
        unzip -qqo "$aar/classes.jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null || [ $? -eq 11 ]
    fi
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done

aapt package -f -m --auto-add-overlay -I "$framework" \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$target/resources.ap_"
# The first commit holds its own Manifest.java; aapt's copy is not compiled.
rm -f "$gen/com/eltenix/plmobile/Manifest.java"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.eltenix.plmobile
PROPS
