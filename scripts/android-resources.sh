#!/usr/bin/env bash
# Build step run by the pom (generate-sources), in place of the Android Gradle plugin:
# - unpacks every AAR that Maven fetched (target/aar-files) into target/aars/<name>;
# - renames the android.support classes that Glide 3, Ion, permiso and fabprogresscircle name to their
#   androidx twins (what Gradle's jetifier does), with jarjar;
# - puts every AAR's classes (and the jars) into target/classes, so they are on the class path;
# - runs Debian's aapt once over the app's res and every AAR's res, writing R for garradex.cioffi,
#   garradex.buslogic and each library package, and the resource apk that Robolectric reads
#   (src/test/resources/com/android/tools/test_config.properties).
# Arguments: the framework-res.apk to compile against, and jarjar's class path.
set -euo pipefail
framework=$1
jarjar=$2
cd "$(dirname "$0")/.."
files=target/aar-files
aars=target/aars
rm -rf "$aars"
mkdir -p "$aars" target/classes target/generated-sources/r

cat > target/jetify.rules <<'RULES'
rule android.support.v4.app.Fragment* androidx.fragment.app.Fragment@1
rule android.support.v4.app.ActivityCompat* androidx.core.app.ActivityCompat@1
rule android.support.v4.content.ContextCompat* androidx.core.content.ContextCompat@1
rule android.support.v4.view.ViewCompat* androidx.core.view.ViewCompat@1
rule android.support.v7.app.AlertDialog* androidx.appcompat.app.AlertDialog@1
rule android.support.v7.app.AppCompatActivity* androidx.appcompat.app.AppCompatActivity@1
RULES
jetify() { java -cp "$jarjar" org.pantsbuild.jarjar.Main process target/jetify.rules "$1" "$1.jetified" && mv "$1.jetified" "$1"; }

for aar in "$files"/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
done
cp "$files"/glide-*.jar "$aars"/
jetify "$aars"/glide-*.jar
jetify "$aars"/permiso-*/classes.jar
jetify "$aars"/fabprogresscircle-*/classes.jar
jetify "$aars"/ion-*/classes.jar

for jar in "$aars"/*.jar "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d target/classes
done

# aapt 1 and the API 29 framework do not know android:lStar (read only below API 31 anyway)
sed -i '/<attr name="android:lStar"/d' "$aars"/core-1.9.0/res/values/values.xml

args=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets
      -I "$framework" -J target/generated-sources/r -F target/resources.ap_)
packages=garradex.buslogic
for dir in "$aars"/*/; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
aapt "${args[@]}" --extra-packages "$packages"
