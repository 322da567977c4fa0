#!/usr/bin/env bash
# Starts the server stand-in (see STANDIN in the README) in the git-ignored folder server/, after the build:
#   bash stubs/server.sh [version, default 1_12_R1] [folder of the Spiget and file host's files]
set -e
cd "$(dirname "$0")/.."
mkdir -p server/plugins
cp core/target/TaigaCore.jar server/plugins/
files=${2:+$(cd "$2" && pwd)}
cd server
exec java -Djdk.net.hosts.file=../stubs/hosts -cp "../core/target/lib/*" org.bukkit.craftbukkit.Main "${1:-1_12_R1}" $files
