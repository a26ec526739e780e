#!/bin/sh
# Unpacks the AAR dependencies that Maven copied into $1/aar (classes into $1/classes, resources
# into their own folders, assets into $1/assets) and compiles the app's and the libraries' resources with Debian's aapt
# into R classes ($1/generated-sources/r) and $1/resources.ap_ for Robolectric.
set -e
target="$1"
base=$(cd "$(dirname "$0")" && pwd)
out="$target/aar-unpacked"
mkdir -p "$target/classes" "$target/generated-sources/r" "$out" "$target/assets"
res_args=""
packages=""
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
                -e 's/<id name=/<item type="id" name=/g' \
                -e '/<attr name="android:lStar"\/>/d' {} +
        fi
    fi
    # Library assets (the date picker's font) go into the package, as in an APK.
    [ -d "$dir/assets" ] && cp -R "$dir/assets/." "$target/assets/"
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        # The old support libraries declare the same attributes as androidx in older formats:
        # their code reads R classes generated from androidx's resources instead.
        case "$name" in
            com.android.support.*|android.arch.*) ;;
            *) res_args="$res_args -S $dir/res" ;;
        esac
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res_args \
    -I /usr/share/android-framework-res/framework-res.apk -A "$target/assets" \
    -J "$target/generated-sources/r" --extra-packages "${packages#:}" \
    -F "$target/resources.ap_"
# androidx.core reads ColorStateListItem_android_lStar, which aapt 1 cannot declare (API 31).
find "$target/generated-sources/r" -name R.java | while read -r r; do
    n=$(sed -n 's/.*ColorStateListItem_lStar = \([0-9]*\);.*/\1/p' "$r" | head -n 1)
    if [ -n "$n" ] && ! grep -q ColorStateListItem_android_lStar "$r"; then
        sed -i "s/\(public static final int ColorStateListItem_lStar = $n;\)/\1\n        public static final int ColorStateListItem_android_lStar = $n;/" "$r"
    fi
done
