#!/usr/bin/env bash
# Installs what the build needs from Debian's packages, only when missing: aapt, the framework
# resources that aapt links against, and unzip.
set -euo pipefail
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[[ -f /usr/share/android-framework-res/framework-res.apk ]] || missing+=(android-framework-res)
command -v unzip >/dev/null || missing+=(unzip)
if ((${#missing[@]})); then
  sudo=; ((EUID == 0)) || sudo=sudo
  $sudo apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq "${missing[@]}"
fi
