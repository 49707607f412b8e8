#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, res for aapt), packs the static
# configuration into assets/content.tar, then runs aapt: R.java for the app and for every package
# that reads its resources, the resource package, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
main=001_com/src/main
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
