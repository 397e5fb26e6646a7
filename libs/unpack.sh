#!/usr/bin/env bash
# Unpacks each AAR copied into $1, and writes the aapt arguments for their resources.
set -e
cd "$1"
rm -f packages.txt res-args.txt
for f in *.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir "$d"; (cd "$d" && jar xf "../$f")
  if [ -d "$d/res" ]; then
    # This aapt reads ids only in the older <item type="id"> form.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
    echo "-S $PWD/$d/res" >> res-args.txt
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> packages.txt
  fi
done
echo "--extra-packages $(paste -sd: packages.txt)" >> res-args.txt
