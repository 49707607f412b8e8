#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, res for aapt), packs the static
# configuration into assets/content.tar, then runs aapt: R.java for the app and for every package
# that reads its resources, the resource package, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
main=src/main
out=${OUT:-target}
mkdir -p target/classes "$out/generated-sources/r" "$out/test-classes/com/android/tools"

res_args=()
packages=(com.netease.cbgbase com.netease.cbg.urssdk com.netease.cbg.condition com.netease.tx2cbg
          com.netease.mpay.app.widget com.netease.ps.gamecenter)
for dir in target/aars target/test-aars; do
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    x="${aar%.aar}"
    if [ ! -d "$x" ] || [ "$aar" -nt "$x" ]; then
      rm -rf "$x"; mkdir -p "$x"; (cd "$x" && jar xf "../$(basename "$aar")")
      classes=target/classes
      [ "$dir" = target/aars ] || classes=target/test-classes
      mkdir -p "$classes"; [ -f "$x/classes.jar" ] && (cd "$classes" && jar xf "../../$x/classes.jar")
    fi
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      res_args+=(-S "$x/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done

assets="$out/assets"
rm -rf "$assets"; mkdir -p "$assets"
[ -d "$main/assets" ] && cp -r "$main/assets/." "$assets/"
# Static configuration: content.tar holds updatable/ (each directory entry before its files, which
# the extractor needs) and static_file_md5s.dat indexes its files: {"global": {path: md5},
# "products": {id: {path: md5}}}, paths relative to updatable/, a product being a top folder with
# config/config.json.
tar -C "$main/static" --format=ustar --sort=name --owner=0 --group=0 --mtime=@0 \
  -cf "$assets/content.tar" updatable
python3 - "$main/static/updatable" > "$assets/static_file_md5s.dat" <<'PY'
import hashlib, json, os, sys
root = sys.argv[1]
index = {"global": {}, "products": {}}
for top in sorted(os.listdir(root)):
    if os.path.isfile(os.path.join(root, top, "config", "config.json")):
        index["products"][top] = {}
for folder, dirs, files in os.walk(root):
    dirs.sort()
    for name in sorted(files):
        path = os.path.relpath(os.path.join(folder, name), root).replace(os.sep, "/")
        with open(os.path.join(folder, name), "rb") as f:
            md5 = hashlib.md5(f.read()).hexdigest()
        top = path.split("/")[0]
        if top in index["products"]:
            index["products"][top][path] = md5
        else:
            index["global"][path] = md5
print(json.dumps(index, indent=1, sort_keys=True))
PY

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" \
  -A "$assets" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$out/app.ap_" -J "$out/generated-sources/r" --extra-packages "$extra"

top=$(cd "$out" && pwd)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$top/app.ap_
android_merged_manifest=$(pwd)/$main/AndroidManifest.xml
android_merged_assets=$top/assets
android_custom_package=com.netease.cbg
PROPS
