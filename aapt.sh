#!/usr/bin/env bash
# Unzips the AARs that Maven copied to target/aars, puts their classes on the class path (main
# AARs into target/classes, test-only ones into target/test-classes), and runs Debian's aapt once to
# make R for the app and each library, plus the resource apk that Robolectric loads.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(); pkgs=()
for scope in main test; do
  classes=$T/classes; [ "$scope" = test ] && classes=$T/test-classes
  for f in "$T/aars/$scope"/*.aar; do
    [ -e "$f" ] || continue
    [ "$scope" = test ] && [ -e "$T/aars/main/$(basename "$f")" ] && continue
    d=$T/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$classes"
    done
    if [ -d "$d/res" ]; then
      # aapt1 does not read these aapt2 forms
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/(<attr) format="[^"]*" (name="android:)/\1 \2/g' \
        -e 's/"@id\//"@+id\//g' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.apk"
