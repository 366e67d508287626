#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied under
# target/aar, puts their classes on the class path (test-only AARs into target/test-classes),
# then runs aapt over the app's and the AARs' res/ to make the R classes and the resource apk
# (resources, assets, manifest) that Robolectric loads. $1: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

res_args=()
packages=()
for aar in $( (cd $T/aar/main && find . -name '*.aar'; cd ../test && find . -name '*.aar') | sort -u); do
    if [ -f "$T/aar/main/$aar" ]; then src=$T/aar/main/$aar; classes=$T/classes; else src=$T/aar/test/$aar; classes=$T/test-classes; fi
    dir=${src%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$src" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    if [ "$classes" = $T/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects the <id name="x"/> shorthand.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$1" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
