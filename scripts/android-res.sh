#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by the pom at generate-sources:
#  1. unpacks each AAR (copied by maven-dependency-plugin into target/aar) and puts its
#     classes.jar into target/classes (test-classes for androidx.test), so that its classes are
#     on the class path;
#  2. runs Debian's aapt over src/main/res and the AARs' res/ folders: one R.java for the app's
#     package and for each AAR's package (target/generated-sources/r), and the resource APK;
#  3. writes com/android/tools/test_config.properties, which points Robolectric at that APK.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
# Packages whose R the tree holds itself (androidx/fragment/R.java): no R is generated for them.
own_r=" androidx.fragment "
# The project's own packages that import an R of their own.
packages=(
    com.ixtafen.debugger
    com.ixtafen.glibrary.common
    com.teldarix.learn_to_draw.res
    com.ixtafen.android.feedback
    com.ixtafen.dialog.rate
    com.ixtafen.analytics.config
    com.ixtafen.analytics.event
    com.ixtafen.billing
    com.ixtafen.policy
    com.ixtafen.ad.card
    com.ixtafen.ads
)

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    if [ ! -d "$aar" ]; then
        mkdir -p "$aar"
        (cd "$aar" && jar xf "../$(basename "$file")")
        classes="$target/classes"
        case "$(basename "$aar")" in monitor-*|espresso-*) classes="$target/test-classes" ;; esac
        mkdir -p "$classes"
        # Newer AARs declare ids as <id name=".."/>, which aapt (version 1) reads only as items.
        find "$aar" -path '*/res/values*' -name '*.xml' -exec \
            sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        if [ -f "$aar/classes.jar" ]; then
            # Kotlin finds a library's top-level functions (core-ktx's View.isVisible ...) through
            # its META-INF/*.kotlin_module, so those stay.
            (cd "$classes" && jar xf "$OLDPWD/$aar/classes.jar" \
                && { [ ! -d META-INF ] || find META-INF -type f ! -name '*.kotlin_module' -delete; })
        fi
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
    fi
    if [ -f "$aar/AndroidManifest.xml" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
        if [ -n "$package" ] && [[ "$own_r" != *" $package "* ]]; then
            packages+=("$package")
        fi
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
    -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.ixtafen.learn_to_draw
PROPS
