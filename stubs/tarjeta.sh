#!/usr/bin/env bash
# SUSTITUTO de los dispositivos (no son una lectora ni una tarjeta ni un token reales):
# el servicio PC/SC (pcscd) con una lectora virtual (vsmartcard-vpcd) y una tarjeta
# virtual (vicc), y un token SoftHSM2 con la clave y el certificado del firmante de
# la PKI de stubs/pki.sh. El driver PKCS#11 a registrar es /usr/lib/softhsm/libsofthsm2.so.
#
# Uso: stubs/tarjeta.sh iniciar DIR PKI [PIN]  lectora, tarjeta y token (PIN: 123456)
#      stubs/tarjeta.sh retirar DIR             retira la tarjeta: la lectora queda sin tarjeta
#      stubs/tarjeta.sh detener DIR             detiene la lectora y la tarjeta
# El programa debe ejecutarse con SOFTHSM2_CONF=DIR/softhsm2.conf.
set -euo pipefail

accion=${1:?"uso: $0 iniciar|retirar|detener DIR [PKI] [PIN]"}
mkdir -p "${2:?falta el directorio}"
dir=$(cd "$2" && pwd)
export SOFTHSM2_CONF="$dir/softhsm2.conf"

detener() {
    local servicio
    for servicio in vicc pcscd; do
        if [ -f "$dir/$servicio.pid" ]; then
            kill "$(cat "$dir/$servicio.pid")" 2>/dev/null || true
            rm -f "$dir/$servicio.pid"
        fi
    done
    pkill -x pcscd 2>/dev/null || true
    sleep 0.5
}

lectora() {
    detener
    pcscd --foreground > "$dir/pcscd.log" 2>&1 &
    echo $! > "$dir/pcscd.pid"
    for i in $(seq 50); do
        if opensc-tool -l 2>/dev/null | grep -q "Virtual PCD"; then break; fi
        sleep 0.2
    done
}

tarjeta() {
    # Debian instala pycryptodome como Cryptodome; vicc lo importa como Crypto
    mkdir -p "$dir/shim"
    ln -sfn /usr/lib/python3/dist-packages/Cryptodome "$dir/shim/Crypto"
    PYTHONPATH="/usr/lib/python3/site-packages/virtualsmartcard:$dir/shim" \
        /usr/bin/python3 /usr/bin/vicc -t iso7816 > "$dir/vicc.log" 2>&1 &
    echo $! > "$dir/vicc.pid"
    for i in $(seq 50); do
        if opensc-tool -l 2>/dev/null | grep -q "Yes.*Virtual PCD 00 00"; then return 0; fi
        sleep 0.2
    done
    echo "La tarjeta virtual no aparecio en la lectora" >&2
    return 1
}

token() {
    local pki=$1 pin=$2 so=12345678
    rm -rf "$dir/tokens"; mkdir -p "$dir/tokens"
    echo "directories.tokendir = $dir/tokens" > "$SOFTHSM2_CONF"
    softhsm2-util --init-token --free --label Token --so-pin $so --pin "$pin" > /dev/null
    openssl pkcs8 -topk8 -nocrypt -in "$pki/firmante.key" -out "$dir/firmante.p8"
    softhsm2-util --import "$dir/firmante.p8" --token Token --label "Firmante Demo" --id 01 --pin "$pin" > /dev/null
    pkcs11-tool --module /usr/lib/softhsm/libsofthsm2.so --token-label Token --login --pin "$pin" \
        --write-object "$pki/firmante.cer" --type cert --id 01 --label "Firmante Demo" > /dev/null
}

case "$accion" in
iniciar)
    pki=$(cd "${3:?falta el directorio de la PKI}" && pwd)
    token "$pki" "${4:-123456}"
    lectora
    tarjeta
    echo "Lectora con tarjeta y token listos; export SOFTHSM2_CONF=$SOFTHSM2_CONF"
    ;;
retirar)
    if [ -f "$dir/vicc.pid" ]; then kill "$(cat "$dir/vicc.pid")" 2>/dev/null || true; rm -f "$dir/vicc.pid"; fi
    for i in $(seq 50); do
        if opensc-tool -l 2>/dev/null | grep -q "No.*Virtual PCD 00 00"; then break; fi
        sleep 0.2
    done
    echo "Lectora sin tarjeta"
    ;;
detener)
    detener
    ;;
*)
    echo "uso: $0 iniciar|retirar|detener DIR [PKI] [PIN]" >&2; exit 2 ;;
esac
