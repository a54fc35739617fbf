#!/bin/bash
# Generates R.java (app package + every AAR's package) and a resources APK with Debian's aapt (aapt1),
# then writes Robolectric's com/android/tools/test_config.properties pointing at them.
# usage: aapt.sh <src/main dir> <build dir> <aars dir> <app package>
set -euo pipefail
BASE="$1"; OUT="$2"; AARS="$3"; PKG="$4"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

MANIFEST="$BASE/AndroidManifest.xml"
RDIR="$OUT/generated-sources/r"
APKDIR="$OUT/aapt"
CFGDIR="$OUT/generated-test-resources/robolectric/com/android/tools"
rm -rf "$RDIR" "$APKDIR"; mkdir -p "$RDIR" "$APKDIR" "$CFGDIR"

# app res first (highest priority), then each AAR's res as an overlay
RES_ARGS=(-S "$BASE/res")
# tv.melsadex.sdk.R (the SDK's resources live in the app's res/); tv.melsadex.adserver.R is a source file
EXTRA=(tv.melsadex.sdk)
for d in $(ls -d "$AARS"/*/ 2>/dev/null | sort); do
  d="${d%/}"
  [ -f "$d/AndroidManifest.xml" ] || continue
  # AndroidX res clashes with support-compat 28 attrs: their classes are enough
  case "$(basename "$d")" in androidx.*) continue;; esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    [ -n "$p" ] && [ "$p" != "$PKG" ] && EXTRA+=("$p")
  fi
done
EXTRA_PKGS=$(IFS=:; echo "${EXTRA[*]:-}")

ARGS=(package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}"
      -J "$RDIR" -F "$APKDIR/resources.ap_")
[ -n "$EXTRA_PKGS" ] && ARGS+=(--extra-packages "$EXTRA_PKGS")
[ -d "$BASE/assets" ] && ARGS+=(-A "$BASE/assets")
echo "aapt ${ARGS[*]}" > "$APKDIR/aapt-command.txt"
aapt "${ARGS[@]}"

cat > "$CFGDIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APKDIR/resources.ap_
android_custom_package=$PKG
PROPS
echo "aapt: $(find "$RDIR" -name R.java | wc -l) R.java files, extra packages: ${EXTRA_PKGS:-none}"
