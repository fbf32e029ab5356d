#!/usr/bin/env bash
# Unpacks every aar (Maven order = aapt overlay order) into target/classes, jetifies material-dialogs,
# mends the aapt2-only forms in the library resources, and runs Debian's aapt to make the R sources
# and the resource apk that Robolectric loads.
set -euo pipefail
target=$1 jetcp=$2
root=$(cd .. && pwd)
work=$target/aars gen=$target/generated-sources/r
rm -rf "$work" "$gen" && mkdir -p "$work" "$gen" "$target/classes" "$target/android"
IFS=: read -r -a aars < <(cat "$target/aars.txt"; echo)
res_args=() pkgs=(ie.welvitec.fd8627)
for aar in "${aars[@]}"; do
  [[ -n $aar ]] || continue
  name=$(basename "$aar" .aar)
  if [[ $name == core-0.9.6.0 ]]; then
    java -cp "$jetcp" "$root/android-libs/Jetify.java" "$aar" "$work/$name-jetified.aar"
    aar=$work/$name-jetified.aar
  fi
  dir=$work/$name
  mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null
  done
  if [[ -d $dir/res ]]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [[ -s $dir/R.txt ]]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$extra" -F "$target/android/resources.ap_"
