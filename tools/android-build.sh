#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): puts each AAR's classes on the class path,
# compiles the app's and the AARs' resources with Debian's aapt into R classes and a resource apk,
# and tells Robolectric where they are.
set -euo pipefail
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

# Unpacks each AAR of $1 once, and its classes into $2; AARs listed in $3 are skipped.
unpack() {
    for aar in "$target/aars/$1"/*.aar; do
        name=$(basename "$aar" .aar)
        if [ -n "${3:-}" ] && [ -e "$target/aars/$3/$name.aar" ]; then continue; fi
        dir=$target/aar/$name
        if [ ! -d "$dir" ]; then unzip -q -o "$aar" -d "$dir"; fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
unpack main "$target/classes"
unpack test "$target/test-classes" main

# The app's res/ first, then each library's, with R for every library package that has resources.
res=(-S src/main/res)
packages=()
for aar in "$target/aars/main"/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=global.proverbs.naxr.com.worldproverbs
EOF
