#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars: their classes go into target/classes (the
# compile and test classpath), their res/ into aapt, which writes R for the app and for every AAR
# package with resources (and for the DiscreteSeekBar stub's attributes in stubs/res), and the
# resource apk that Robolectric reads.
set -euo pipefail
target=$1
# Nothing to do while the resource apk is newer than every input.
if [ -f "$target/resources.ap_" ] && [ -z "$(find src/main/res src/main/assets stubs/res src/main/AndroidManifest.xml "$target/aars" -newer "$target/resources.ap_" | head -n 1)" ]; then
  exit 0
fi
out=$target/aar
gen=$target/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" "$target/classes"
res=()
packages=org.adw.library.widgets.discreteseekbar
for aar in "$target"/aars/*.aar; do
  dir=$out/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" -J "$gen" --extra-packages "$packages"
