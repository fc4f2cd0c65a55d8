#!/usr/bin/env bash
# Native step of the Maven build (generate-sources): builds each JNI stand-in
# stubs/native/<Name>/*.c with the machine's gcc into target/native/lib<Name>.so,
# which the tests and the start find on java.library.path.
# A file stubs/native/<Name>/ldflags, when there, gives the libraries to link.
set -euo pipefail
target=${1:-target}
out=$target/native
mkdir -p "$out"
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for dir in stubs/native/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  ls "$dir"*.c >/dev/null 2>&1 || continue
  flags=$(cat "$dir/ldflags" 2>/dev/null || true)
  gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/lib$name.so" "$dir"*.c $flags
done
