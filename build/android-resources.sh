#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes into target/classes, and compiles the app's
# resources with theirs through Debian's aapt into R.java (for the app and each library package) and
# the resource apk that Robolectric reads. Called by pom.xml: android-resources.sh AARS_DIR TARGET_DIR
set -euo pipefail
aars=$1 target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar classes=$target/classes
mkdir -p "$unpacked" "$classes" "$target/generated-sources/r"
res_dirs=() packages=(com.github.irshulx com.kusu.loadingbutton)
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar) dir=$unpacked/$(basename "$aar" .aar)
    if [ ! -e "$dir/.done" ] || [ ! -e "$classes/.aars/$name" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'; done
        if [ -d "$dir/res" ]; then
            # aapt v1 rejects three forms these AARs use
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
                -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
            find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        mkdir -p "$classes/.aars" && touch "$dir/.done" "$classes/.aars/$name"
    fi
    # the support library is there only for material-calendarview's ViewPager: classes, no resources
    case $name in support-*) continue ;; esac
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -A "$base/src/main/assets" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
