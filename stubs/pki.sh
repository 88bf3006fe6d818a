#!/usr/bin/env bash
# SUSTITUTO de los servicios de la autoridad de certificacion (no son los de SUSCERTE):
# una PKI de demostracion raiz (pathlen 2) > PSC (pathlen 1) > firmante, el respondedor
# OCSP del PSC (openssl ocsp, puerto 2560) y la CRL del PSC publicada en
# http://localhost:8089/psc.crl (python3 -m http.server).
#
# Uso: stubs/pki.sh crear DIR [CLAVE_P12]   crea la PKI en DIR (clave del .p12: sofe1234)
#      stubs/pki.sh iniciar DIR             inicia el OCSP y publica la CRL
#      stubs/pki.sh revocar DIR             revoca el certificado del firmante (OCSP y CRL)
#      stubs/pki.sh detener DIR [ocsp|crl]  detiene los servicios (o solo uno)
set -euo pipefail

accion=${1:?"uso: $0 crear|iniciar|revocar|detener DIR"}
dir=${2:?"falta el directorio de la PKI"}

cnf() {
    cat > "$dir/ca.cnf" <<CNF
[ ca ]
default_ca = psc
[ psc ]
database = $dir/index.txt
new_certs_dir = $dir/nuevos
certificate = $dir/psc.pem
private_key = $dir/psc.key
serial = $dir/serial
crlnumber = $dir/crlnumber
default_md = sha256
default_days = 365
default_crl_days = 30
policy = libre
copy_extensions = none
unique_subject = no
[ libre ]
countryName = optional
organizationName = optional
organizationalUnitName = optional
commonName = supplied
emailAddress = optional
[ raiz ]
basicConstraints = critical,CA:true,pathlen:2
keyUsage = critical,keyCertSign,cRLSign
subjectKeyIdentifier = hash
[ intermedia ]
basicConstraints = critical,CA:true,pathlen:1
keyUsage = critical,keyCertSign,cRLSign
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid
[ firmante ]
basicConstraints = CA:false
keyUsage = critical,digitalSignature,nonRepudiation
extendedKeyUsage = emailProtection
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid
authorityInfoAccess = OCSP;URI:http://localhost:2560
crlDistributionPoints = URI:http://localhost:8089/psc.crl
[ ocsp ]
basicConstraints = CA:false
keyUsage = critical,digitalSignature
extendedKeyUsage = OCSPSigning
CNF
}

gencrl() {
    openssl ca -batch -config "$dir/ca.cnf" -gencrl -out "$dir/psc.crl.pem" 2>/dev/null
    openssl crl -in "$dir/psc.crl.pem" -outform DER -out "$dir/publica/psc.crl"
}

detener() {
    local servicio
    for servicio in ${1:-ocsp crl}; do
        if [ -f "$dir/$servicio.pid" ]; then
            kill "$(cat "$dir/$servicio.pid")" 2>/dev/null || true
            rm -f "$dir/$servicio.pid"
        fi
    done
}

iniciar_ocsp() {
    openssl ocsp -index "$dir/index.txt" -port 2560 -rsigner "$dir/psc.pem" -rkey "$dir/psc.key" \
        -CA "$dir/psc.pem" -ignore_err > "$dir/ocsp.log" 2>&1 &
    echo $! > "$dir/ocsp.pid"
}

case "$accion" in
crear)
    clave=${3:-sofe1234}
    mkdir -p "$dir/nuevos" "$dir/publica"
    dir=$(cd "$dir" && pwd)
    : > "$dir/index.txt"; echo 1000 > "$dir/serial"; echo 01 > "$dir/crlnumber"
    cnf
    openssl req -x509 -newkey rsa:2048 -nodes -keyout "$dir/raiz.key" -out "$dir/raiz.pem" -days 3650 \
        -subj "/C=VE/O=SOFE Demo/OU=Autoridad Raiz/CN=Autoridad de Certificacion Raiz Demo" \
        -config "$dir/ca.cnf" -extensions raiz 2>/dev/null
    openssl req -newkey rsa:2048 -nodes -keyout "$dir/psc.key" -out "$dir/psc.csr" \
        -subj "/C=VE/O=SOFE Demo/OU=PSC/CN=PSC Demo SOFE" 2>/dev/null
    openssl x509 -req -in "$dir/psc.csr" -CA "$dir/raiz.pem" -CAkey "$dir/raiz.key" -set_serial 2 \
        -days 3650 -sha256 -extfile "$dir/ca.cnf" -extensions intermedia -out "$dir/psc.pem" 2>/dev/null
    openssl req -newkey rsa:2048 -nodes -keyout "$dir/firmante.key" -out "$dir/firmante.csr" \
        -subj "/C=VE/O=SOFE Demo/OU=Pruebas/CN=Firmante Demo/emailAddress=firmante@sofe.test" 2>/dev/null
    openssl ca -batch -config "$dir/ca.cnf" -extensions firmante -in "$dir/firmante.csr" \
        -out "$dir/firmante.pem" -notext 2>/dev/null
    openssl pkcs12 -export -in "$dir/firmante.pem" -inkey "$dir/firmante.key" -certfile "$dir/psc.pem" \
        -name "Firmante Demo" -out "$dir/firmante.p12" -passout "pass:$clave"
    openssl x509 -in "$dir/raiz.pem" -outform DER -out "$dir/raiz.cer"
    openssl x509 -in "$dir/psc.pem" -outform DER -out "$dir/psc.cer"
    openssl x509 -in "$dir/firmante.pem" -outform DER -out "$dir/firmante.cer"
    gencrl
    echo "PKI creada en $dir: raiz.cer, psc.cer, firmante.p12 (clave $clave)"
    ;;
iniciar)
    dir=$(cd "$dir" && pwd)
    detener
    iniciar_ocsp
    (cd "$dir/publica" && exec python3 -m http.server 8089 --bind 127.0.0.1 > "$dir/crl.log" 2>&1) &
    echo $! > "$dir/crl.pid"
    for i in $(seq 50); do
        if curl -sf -o /dev/null http://127.0.0.1:8089/psc.crl 2>/dev/null; then break; fi
        sleep 0.2
    done
    echo "OCSP en http://localhost:2560, CRL en http://localhost:8089/psc.crl"
    ;;
revocar)
    dir=$(cd "$dir" && pwd)
    openssl ca -batch -config "$dir/ca.cnf" -revoke "$dir/firmante.pem" 2>/dev/null
    gencrl
    # el respondedor vuelve a leer el indice
    if [ -f "$dir/ocsp.pid" ]; then detener ocsp; iniciar_ocsp; fi
    echo "Firmante revocado"
    ;;
detener)
    dir=$(cd "$dir" && pwd)
    detener "${3:-}"
    ;;
*)
    echo "uso: $0 crear|iniciar|revocar|detener DIR" >&2; exit 2 ;;
esac
