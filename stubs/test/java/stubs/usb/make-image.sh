#!/bin/bash
# Stand-in for the dongle's USB stick (a device): makes the stick's disk image for
# stubs.usb.UsbStick: an MBR with one FAT32 partition (type 0x0C, LBA) at 1 MiB, which is the
# only layout libaums 0.5.5 reads. libaums knows no
# FAT12/FAT16/exFAT and no partition-less ("superfloppy") stick: it reads sector 0 as an MBR.
#
# Needs Debian's dosfstools (mkfs.fat) and mtools (mmd, mcopy):
#     apt-get install -y dosfstools mtools
# The partition table is written with printf/dd, so no fdisk/sfdisk is needed. Runs in ~0.1 s.
# The FAT32 has two FATs, as a stick formatted by a PC; note that libaums 0.5.5 updates only the
# first when it writes (fsck.fat then says "FATs differ but appear to be intact"; mtools reads
# the first).
#
# Usage: make-image.sh [-s SIZE_MIB] [-n LABEL] [--superfloppy] IMAGE [ENTRY...]
#   -s SIZE_MIB     image size in MiB, at least 34 (default 36): FAT32 needs 65525 clusters, and
#                   mtools misreads a smaller FAT32. The file is sparse (about 1 MiB on disk).
#   -n LABEL        volume label (default VINSCAN)
#   --superfloppy   no MBR: FAT32 from sector 0 (libaums 0.5.5 finds no partition on it)
#   IMAGE           the image file; replaced if it exists. mtools reads it as IMAGE@@1M
#                   (e.g. mdir -i IMAGE@@1M ::/), or IMAGE with --superfloppy
#   ENTRY           what to put on the stick, paths from the root, "/" as separator:
#     DIR/              an (empty) folder; parents are made as needed
#     PATH=TEXT         a file holding TEXT exactly (no newline added; TEXT may be empty)
#     PATH=@LOCALFILE   a copy of LOCALFILE
#   Without ENTRY the default set is written:
#     SERIAL.SYS                 "VS1234567890\r\n" (serial file, non-empty)
#     dongle serial 2.sys        "VS0987654321\r\n" (long name with spaces)
#     EMPTY.SYS                  empty file
#     config.ini                 "[config]\r\nlanguage=en\r\n"
#     MILEAGE/mileage_001.csv    two CSV lines
#     MILEAGE/mileage_002.csv    two CSV lines
#     MILEAGE/mileage_big.csv    2000 CSV lines (about 70 KB: many clusters, many 4 KiB reads)
#     EMPTYDIR/                  empty folder
# Example:
#     make-image.sh target/usb.img 'SERIAL.SYS=VS1234567890' 'MILEAGE/m1.csv=@/tmp/m1.csv' EMPTY/
set -euo pipefail
# Maven Surefire may run tests with a bare PATH: find the tools where Debian puts them.
export PATH="/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin:${PATH:-}"
export MTOOLS_SKIP_CHECK=1
# long names are stored as UTF-16: read arguments as UTF-8 where the machine has that locale
if locale -a 2>/dev/null | grep -qix 'c.utf-\?8'; then export LC_ALL=C.UTF-8; else export LC_ALL=C; fi

size_mib=36
label=VINSCAN
superfloppy=0
while [ $# -gt 0 ]; do
  case "$1" in
    -s) size_mib="$2"; shift 2 ;;
    -n) label="$2"; shift 2 ;;
    --superfloppy) superfloppy=1; shift ;;
    --) shift; break ;;
    -h|--help) sed -n '2,/^set -euo/p' "$0" | sed '$d'; exit 0 ;;
    -*) echo "make-image.sh: unknown option $1" >&2; exit 2 ;;
    *) break ;;
  esac
done
[ $# -ge 1 ] || { echo "usage: make-image.sh [-s SIZE_MIB] [-n LABEL] [--superfloppy] IMAGE [ENTRY...]" >&2; exit 2; }
image="$1"; shift
for tool in mkfs.fat mmd mcopy; do
  command -v "$tool" >/dev/null 2>&1 || {
    echo "make-image.sh: $tool missing: apt-get install -y dosfstools mtools" >&2; exit 3; }
done
case "$size_mib" in ''|*[!0-9]*) echo "make-image.sh: -s needs a number of MiB" >&2; exit 2 ;; esac
[ "$size_mib" -ge 34 ] || { echo "make-image.sh: FAT32 needs at least 34 MiB" >&2; exit 2; }

total_sectors=$(( size_mib * 2048 ))
if [ "$superfloppy" = 1 ]; then start=0; else start=2048; fi   # partition at 1 MiB
part_sectors=$(( total_sectors - start ))

rm -f -- "$image"
mkdir -p -- "$(dirname -- "$image")"
truncate -s "${size_mib}M" -- "$image"

if [ "$superfloppy" = 0 ]; then
  le32() { printf '\\%03o\\%03o\\%03o\\%03o' $(( $1 & 255 )) $(( ($1 >> 8) & 255 )) \
                                             $(( ($1 >> 16) & 255 )) $(( ($1 >> 24) & 255 )); }
  # partition entry 1 at byte 446: not bootable, CHS fields "use LBA", type 0x0C (FAT32 LBA)
  entry="\\000\\376\\377\\377\\014\\376\\377\\377$(le32 $start)$(le32 $part_sectors)"
  printf "$entry" | dd of="$image" bs=1 seek=446 conv=notrunc status=none
  printf '\125\252' | dd of="$image" bs=1 seek=510 conv=notrunc status=none
fi

mkfs.fat -F 32 -S 512 -s 1 -f 2 -i 5C5B0A11 -n "$label" --offset "$start" -h "$start" \
  "$image" $(( part_sectors / 2 )) >/dev/null

img="$image@@$(( start * 512 ))"
tmp="$(mktemp -d)"
trap 'rm -rf -- "$tmp"' EXIT

made_dirs=" "
mkdirs() {  # mkdirs a/b/c: makes ::/a, ::/a/b, ::/a/b/c unless made
  local path="" part
  local IFS=/
  for part in $1; do
    [ -n "$part" ] || continue
    path="$path/$part"
    case "$made_dirs" in *" $path "*) continue ;; esac
    mmd -i "$img" "::$path"
    made_dirs="$made_dirs$path "
  done
}
add() {
  local spec="$1" path src
  case "$spec" in
    *=*) path="${spec%%=*}"; src="${spec#*=}" ;;
    */) mkdirs "${spec%/}"; return ;;
    *) echo "make-image.sh: entry '$spec' is neither DIR/ nor PATH=... " >&2; exit 2 ;;
  esac
  path="${path#/}"
  case "$path" in ''|*/) echo "make-image.sh: entry '$spec' names no file" >&2; exit 2 ;; esac
  case "$path" in */*) mkdirs "${path%/*}" ;; esac
  case "$src" in
    @*) mcopy -o -m -i "$img" -- "${src#@}" "::/$path" ;;
    *) printf '%s' "$src" > "$tmp/content"; mcopy -o -i "$img" -- "$tmp/content" "::/$path" ;;
  esac
}

if [ $# -eq 0 ]; then
  big="$tmp/big.csv"
  for i in $(seq 1 2000); do printf 'JH4KA7650MC%06d,%d,km\r\n' "$i" $(( i * 37 )); done > "$big"
  set -- 'SERIAL.SYS=VS1234567890'$'\r\n' \
         'dongle serial 2.sys=VS0987654321'$'\r\n' \
         'EMPTY.SYS=' \
         'config.ini=[config]'$'\r\n''language=en'$'\r\n' \
         'MILEAGE/mileage_001.csv=JH4KA7650MC000001,12345,km'$'\r\n''JH4KA7650MC000002,23456,km'$'\r\n' \
         'MILEAGE/mileage_002.csv=1HGCM82633A004352,98765,mi'$'\r\n''1HGCM82633A004353,87654,mi'$'\r\n' \
         "MILEAGE/mileage_big.csv=@$big" \
         'EMPTYDIR/'
fi
for spec in "$@"; do add "$spec"; done
