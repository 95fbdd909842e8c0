#!/usr/bin/env bash
# Builds the game and starts it in the MicroEmulator window at 240x320, with the score server
# stand-in (stubs/server) running on port 8088, where the JAD's Score-URL points.
set -eu
cd "$(dirname "$0")"
mvn -q -B package dependency:build-classpath -DskipTests -Dmdep.includeScope=compile -Dmdep.outputFile=target/classpath.txt
java stubs/server/scoreserver/ScoreServer.java 8088 &
server=$!
trap 'kill $server' EXIT
java -cp "$(cat target/classpath.txt):target/delivery.jar" org.microemu.app.Main --resizableDevice 240 320 game.GameMIDlet --propertiesjad target/delivery.jad
