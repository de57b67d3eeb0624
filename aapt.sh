#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-files, puts their classes on the class path
# and runs Debian's aapt over the app's resources and theirs: R.java and target/android/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/aar-test-classes $T/generated-sources/r $T/android
res=()
pkgs=()
for scope in main test; do
    for aar in $T/aar-files/$scope/*.aar; do
        dir=$T/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        out=$T/classes
        if [ $scope = test ]; then out=$T/aar-test-classes; fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
        done
        # Firebase brings AndroidX, whose resources clash with the support library's; its classes
        # are enough.
        case $(basename "$aar") in androidx.*) continue ;; esac
        if [ $scope = main ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        if [ $scope = main ] && [ -s "$dir/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/android/resources.ap_
cp src/main/AndroidManifest.xml $T/android/
