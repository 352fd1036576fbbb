#!/usr/bin/env bash
# Starts the program: the dictionary service stand-in (stubs/DictServiceStub.java) on 127.0.0.1:PORT,
# then MicroEmulator's window on the MIDlet jar, its HTTP pointed at the stand-in through the JVM
# proxy setting. Without a display it runs under xvfb-run. Stops the stand-in when the window closes.
#   ./start.sh [PORT [softVersion [pageVersion]]]     (defaults: 8080, the stand-in's own defaults)
set -euo pipefail
cd "$(dirname "$0")"
port="${1:-8080}"

mvn -B -q package -DskipTests dependency:build-classpath \
    -Dmdep.includeScope=provided -Dmdep.outputFile=target/emulator.classpath

java stubs/DictServiceStub.java "$port" "${@:2}" &
stub=$!
trap 'kill $stub 2>/dev/null' EXIT
# The proxy must answer before the MIDlet's first request: java.net goes direct when it does not.
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do
  kill -0 $stub 2>/dev/null || { echo "the dictionary service stand-in did not start" >&2; exit 1; }
  sleep 0.2
done

# The MIDlet is started by its class from the jar; the jar's manifest gives its properties.
(cd target && jar xf dic-1.0.2.jar META-INF/MANIFEST.MF && cp META-INF/MANIFEST.MF dic.jad)
run=(java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$(cat target/emulator.classpath)"
     org.microemu.app.Main --resizableDevice 240 320 --appclasspath target/dic-1.0.2.jar
     --propertiesjad target/dic.jad com.youdao.dic.Dic)
if [ -n "${DISPLAY:-}" ]; then
  "${run[@]}"
else
  xvfb-run -a -s "-screen 0 1024x768x24" "${run[@]}"
fi
