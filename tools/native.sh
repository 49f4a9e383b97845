#!/bin/bash
# Run by Maven in generate-sources (exec-maven-plugin). Needs g++, pkg-config, libopencv-dev (Debian).
#  1. compiles src/main/cpp/*.cpp into OUT/libnative.so (System.loadLibrary("native")), linking Debian's
#     OpenCV, whenever a source or this script is newer than the library;
#  2. links OUT/libopencv_java4.so (System.loadLibrary("opencv_java4")) to OPENCV_JNI, the JNI library of
#     the same OpenCV's Java API (libopencv-java's opencv.jar is on the class path).
# OUT is on java.library.path in the tests (surefire) and the start.
set -euo pipefail
OUT=$1            # output folder (${native.dir})
JAVA_HOME=$2      # JDK whose include/ holds jni.h
OPENCV_JNI=$3     # e.g. /usr/lib/jni/libopencv_java460.so
mkdir -p "$OUT"
lib=$OUT/libnative.so
if [ ! -f "$lib" ] || [ -n "$(find src/main/cpp tools/native.sh -newer "$lib" -type f)" ]; then
  g++ -std=c++17 -O2 -fPIC -shared -Wall -o "$lib.tmp" \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" $(pkg-config --cflags opencv4) \
    src/main/cpp/*.cpp \
    $(pkg-config --libs-only-L opencv4) -lopencv_imgproc -lopencv_core
  mv "$lib.tmp" "$lib"
fi
[ -f "$OPENCV_JNI" ] || { echo "native.sh: $OPENCV_JNI missing (apt-get install libopencv-java)" >&2; exit 1; }
ln -sfn "$OPENCV_JNI" "$OUT/libopencv_java4.so"
