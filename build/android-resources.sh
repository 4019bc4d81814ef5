#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources):
# unpacks the AARs and apklibs that maven-dependency-plugin copied to target/android-libraries,
# puts their classes on the class path (target/classes; androidx.test for the tests only),
# runs Debian's aapt over the app's and libraries' resources into R.java and a resource apk,
# and writes the config that tells Robolectric where the resources, manifest and assets are.
set -euo pipefail
base=$1
target=$2
framework=$3
libs=$target/android-libraries
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$libs/apklib-src"

res_dirs=()
packages=()
for lib in "$libs"/*.aar "$libs"/*.apklib; do
    [ -e "$lib" ] || continue
    dir=${lib%.*}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$lib" -d "$dir"
        case "$lib" in
            */androidx.test.*) classes=$target/test-classes ;;
            *) classes=$target/classes ;;
        esac
        # An apklib's libs/ holds an old support-v4 that would overwrite the 28.0.0 classes.
        jars=("$dir"/classes.jar)
        case "$lib" in *.aar) jars+=("$dir"/libs/*.jar) ;; esac
        for jar in "${jars[@]}"; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
        done
        # An apklib ships sources; IcsLinearLayout (for the tab and icon indicators, unused here)
        # no longer compiles against a current android.jar, so it and its users stay out.
        if [ -d "$dir/src" ]; then
            cp -r "$dir/src/." "$libs/apklib-src/"
            rm -f "$libs"/apklib-src/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done

app_res=()
[ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${app_res[@]}" "${res_dirs[@]}" "${assets[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.brameria.diettraining
PROPS
