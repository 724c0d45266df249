#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that copy-dependencies put under target/aars,
# puts their classes on the class paths, makes R (app ids for every library package) and the
# resource APK with Debian's aapt, and points Robolectric at that APK.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for scope in main test; do
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    for aar in $t/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'
        [ $scope = test ] && continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    -J $t/generated-sources/r -F $t/resources.apk \
    --extra-packages "$extra" --custom-package garratro.turboeditor
echo "android_resource_apk=$PWD/$t/resources.apk" > $t/test-classes/com/android/tools/test_config.properties
