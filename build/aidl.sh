#!/usr/bin/env bash
# AIDL step of the Maven build (generate-sources): Debian's aidl turns each .aidl under
# src/main/aidl into Java in target/generated-sources/aidl. The project's own Java parcelables
# and interfaces, and the framework's ParcelUuid, are declared in src/main/aidl/declarations.pre.
set -euo pipefail
target=${1:-target}
out=$target/generated-sources/aidl
mkdir -p "$out"
find src/main/aidl -name '*.aidl' | while read -r f; do
  aidl --lang=java -p src/main/aidl/declarations.pre -I src/main/aidl -o "$out" "$f"
done
