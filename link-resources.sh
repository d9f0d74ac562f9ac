#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to
# target/aar (and target/aar-test), puts their classes into target/classes (the tests' ones
# into target/aar-test-classes), and links the app's resources with
# the AARs' ones using Debian's aapt. aapt writes the R classes (the app's, com.wa.sdk.wa's
# and each library's) and the resource apk that Robolectric loads.
# Usage: link-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target="$(cd "$1" && pwd)"
framework="$2"
cd "$(dirname "$0")"

aars="$target/aar"
mkdir -p "$target/classes" "$target/generated-sources/r"

resdirs=()
packages=(com.wa.sdk.wa)
for aar in "$aars"/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # this aapt knows ids only as <item type="id">
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    fi
    if [ -f "$dir/classes.jar" ]; then
      (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
  fi
  if [ -d "$dir/res" ]; then
    resdirs+=(-S "$dir/res")
  fi
  # an R class for each library whose classes read their own R
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  if [ -s "$dir/R.txt" ] && grep -rqs --include=*.class "${pkg//.//}/R\\$" "$target/classes/$(echo "${pkg//.//}" | cut -d/ -f1-2)"; then
    packages+=("$pkg")
  fi
done

# the AARs that only the tests use (Robolectric's androidx.test): classes into
# target/aar-test-classes, which surefire adds to the tests' class path
mkdir -p "$target/aar-test-classes"
for aar in "$target/aar-test"/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$aars/$(basename "$aar")" ] && continue
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
      (cd "$target/aar-test-classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" \
  -A src/main/assets \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
