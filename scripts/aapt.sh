#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes onto Maven's class paths, res/ for
# aapt), then runs aapt once over the app and every AAR: R.java per package and target/app.ap_.
set -euo pipefail
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=()
packages=()
unpack() { # $1 aar, $2 classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir="$T/aar-x/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$1")
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "../../$j")
    done
    rm -rf "$2/META-INF"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know the <id name="x"/> shorthand.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
for a in "$T"/aar/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar-test/*.aar; do
    [ -f "$T/aar/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/app.ap_" --extra-packages "$extra"
