#!/usr/bin/env bash
# Unpacks every aar (Maven order = aapt overlay order) into target/classes, jetifies material-dialogs,
# mends the aapt2-only forms in the library resources, and runs Debian's aapt to make the R sources
# and the resource apk that Robolectric loads. Each step is skipped when its inputs are unchanged.
set -euo pipefail
target=$1 jetcp=$2
root=$(cd .. && pwd)
work=$target/aars gen=$target/generated-sources/r apk=$target/android/resources.ap_
IFS=: read -r -a aars < <(cat "$target/aars.txt"; echo)
if ! cmp -s "$target/aars.txt" "$work/aars.txt"; then
  rm -rf "$work" "$apk" && mkdir -p "$work" "$target/classes" "$target/android"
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
    fi
  done
  cp "$target/aars.txt" "$work/aars.txt"
fi
if [[ -f $apk && -z $(find "$root/src/main/res" "$root/src/main/AndroidManifest.xml" -newer "$apk" | head -1) ]]; then
  exit 0
fi
res_args=() pkgs=(ie.welvitec.fd8627)
for aar in "${aars[@]}"; do
  [[ -n $aar ]] || continue
  dir=$work/$(basename "$aar" .aar)
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  if [[ -s $dir/R.txt ]]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$gen.new" && mkdir -p "$gen.new" "$gen"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen.new" \
  --extra-packages "$extra" -F "$apk.new"
# Only changed R sources are replaced, so javac recompiles only those.
(cd "$gen.new" && find . -name R.java) | while read -r f; do
  cmp -s "$gen.new/$f" "$gen/$f" || { mkdir -p "$(dirname "$gen/$f")"; cp "$gen.new/$f" "$gen/$f"; }
done
mv "$apk.new" "$apk" && rm -rf "$gen.new"
