#!/usr/bin/env bash
# Starts the app: builds if needed, runs the server stand-in (login server + gateway, standin.server.Server)
# as its own process on loopback ports 18601/18602, then SplashActivity under Robolectric (StartApp), which
# prints the screen the app reaches and saves it as target/start-screen.png. Stops the server at the end.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile
[ -s target/runtime-cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/runtime-cp.txt
mkdir -p target && : > target/server.log
# the JVM options of the pom's surefire argLine (StartApp below runs through surefire and takes them from there)
opens="--add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.util.concurrent.atomic=ALL-UNNAMED"
java $opens -cp "target/classes:$(cat target/runtime-cp.txt)" standin.server.Server 18601 18602 > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until grep -q "server: login" target/server.log; do
	kill -0 $server 2>/dev/null || { cat target/server.log; exit 1; }
	sleep 0.2
done
head -1 target/server.log
mvn -B -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false 2>&1 \
	| grep -v -e 'Robolectric\] WARN' -e '^SLF4J' -e '^Intent = ' -e '解密耗时'
