#!/usr/bin/env bash
# Unpacks the .aar libraries (classes into target/classes, res/ to aapt), makes R for the app and
# for each library package with Debian's aapt, and tells Robolectric where the compiled resources are.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/tmp" "$T/test-libs"
res_args=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qo "$jar" -d "$T/classes" || [ $? -eq 11 ]; }
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
done
for aar in "$T"/test-aars/*.aar; do
    unzip -p "$aar" classes.jar > "$T/test-libs/$(basename "$aar" .aar | sed 's/-[0-9].*//').jar"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    -F "$T/qrcode.ap_" ${extra:+--extra-packages "$extra"}
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/qrcode.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.milavio.qrcode
PROPS
# HTTPS certificate of the web stand-in (stubs/standin/WebServices) and the trustStore of the tests
if [ ! -f "$T/standin.jks" ]; then
    rm -f "$T/standin-trust.jks"
    keytool -genkeypair -keystore "$T/standin.jks" -storepass standin -alias standin -keyalg RSA \
        -keysize 2048 -validity 3650 -dname CN=api.douban.com -ext SAN=dns:api.douban.com
    keytool -exportcert -keystore "$T/standin.jks" -storepass standin -alias standin -file "$T/standin.cer"
    keytool -importcert -noprompt -keystore "$T/standin-trust.jks" -storepass standin -alias standin \
        -file "$T/standin.cer"
fi
