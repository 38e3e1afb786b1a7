#!/usr/bin/env bash
# Runs at generate-sources: unpacks the AndroidX AARs that maven-dependency-plugin copied into
# target/aars (classes into target/classes, res and manifest beside them), makes their values
# readable by Debian's aapt v1, then has aapt build R.java and the resource package that
# Robolectric loads (target/app.ap_).
set -euo pipefail
cd "$(dirname "$0")"
target=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-res"
libres=()
packages=()
for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out="$target/aar-res/$name"
    rm -rf "$out"
    mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    if [ -f "$out/classes.jar" ]; then
        unzip -q -o "$out/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    for jar in "$out"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        for f in "$out"/res/values*/*.xml; do
            [ -e "$f" ] || continue
            sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
                "$f"
        done
        libres+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d assets ] && assets=(-A assets)
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S res "${libres[@]}" "${assets[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" \
    ${extra:+--extra-packages "$extra"}
