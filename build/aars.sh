#!/usr/bin/env bash
# Android part of the Maven build (pom.xml runs it in generate-sources):
# unpacks the AARs that Maven copied into <target>/aars, puts their classes into <target>/classes
# and makes R for the app and for every library package, with the resource table Robolectric reads,
# by Debian's aapt (packages aapt and android-framework-res).
set -euo pipefail
target=$1
framework_res=$2
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aars-unpacked" "$target/classes" "$target/generated-sources/r" "$target/assets"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aars-unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
    -I "$framework_res" --extra-packages "$extra" -F "$target/resources.ap_"
