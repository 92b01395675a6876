#!/bin/bash
# Unpacks the AAR libraries and runs Debian's aapt (v1) to make R.java and resources.ap_.
# Called by Maven in generate-sources: tools/build-resources.sh <build dir>
set -e
cd "$(dirname "$0")/.."
OUT="$1"
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/r" "$OUT/aar"
RES_ARGS=(); PKGS=()
for aar in "$OUT"/aar-libs/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$OUT/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$OUT/classes" -x 'META-INF/*'
        # aapt v1 rejects <id name="x"/> in values files
        [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" --extra-packages "$EXTRA"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$OUT/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=de.velmefen.android.ernaehrungspyramide
PROPS
