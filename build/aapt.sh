#!/usr/bin/env bash
# Unpacks the support library AARs into target/, puts their classes on the class path and
# compiles the app's resources with theirs into target/resources.ap_ and R.java.
set -euo pipefail
target=$1 framework_res=$2
cd "$target"
res=() pkgs=()
for aar in aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "aar/$name" && mkdir -p "aar/$name" && unzip -qo "$aar" -d "aar/$name"
  # androidx.test comes with Robolectric and belongs to the tests alone.
  out=classes; [[ $name == androidx.test.* ]] && out=test-classes
  # unzip exits 11 when a jar has no META-INF to leave out
  [ -f "aar/$name/classes.jar" ] && { unzip -qo "aar/$name/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
  if [ -d "aar/$name/res" ]; then
    res+=(-S "aar/$name/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$framework_res" -J generated-sources/r -F resources.ap_
