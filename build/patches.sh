#!/usr/bin/env bash
# Packs the two hot-fix patches from their compiled classes: kylin.internal as the bundled
# assets/internal.jar that AssetsPatchLoader copies out at start, kylin.fix as target/fix-patch.jar
# that the stand-in server hands out for PatchDownloadManager. Under Robolectric, Kylin's
# DexClassLoader finds the classes through its parent, which holds the whole program.
set -euo pipefail
cd "$(dirname "$0")/../target"
mkdir -p assets
(cd classes && jar cf ../assets/internal.jar com/netease/cbg/kylin/internal)
(cd classes && jar cf ../fix-patch.jar com/netease/cbg/kylin/fix)
# Robolectric reads assets from the resource package that aapt made before the compile.
python3 - <<'PY'
import zipfile
with zipfile.ZipFile("app.ap_") as z:
    present = "assets/internal.jar" in z.namelist()
if not present:
    with zipfile.ZipFile("app.ap_", "a") as z:
        z.write("assets/internal.jar", "assets/internal.jar")
PY
