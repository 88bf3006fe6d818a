#!/usr/bin/env bash
# SUSTITUTO del servidor SFTP de los documentos (es un servidor real de pruebas):
# OpenSSH de Debian en 127.0.0.1, con un usuario y clave, y las carpetas
# DIR/home/origen/ (PDF a firmar) y DIR/home/destino/ (PDF firmados).
# Su clave de servidor (ECDSA) se agrega al known_hosts del usuario del programa.
#
# Uso: stubs/sftp.sh iniciar DIR [HOME_DEL_PROGRAMA] [PUERTO]  (usuario sofe, clave sofe1234, puerto 2222)
#      stubs/sftp.sh detener DIR
set -euo pipefail

accion=${1:?"uso: $0 iniciar|detener DIR"}
mkdir -p "${2:?falta el directorio}"
dir=$(cd "$2" && pwd)
usuario=sofe
clave=sofe1234

detener() {
    if [ -f "$dir/sshd.pid" ]; then
        kill "$(cat "$dir/sshd.pid")" 2>/dev/null || true
        rm -f "$dir/sshd.pid"
    fi
}

case "$accion" in
iniciar)
    home_programa=${3:-$HOME}
    puerto=${4:-2222}
    detener
    id "$usuario" > /dev/null 2>&1 || useradd -M -s /bin/sh "$usuario"
    usermod -d "$dir/home" "$usuario"
    echo "$usuario:$clave" | chpasswd
    mkdir -p "$dir/home/origen" "$dir/home/destino" /run/sshd
    chown "$usuario" "$dir/home/destino"
    [ -f "$dir/ssh_host_ecdsa_key" ] || ssh-keygen -q -t ecdsa -b 256 -N "" -f "$dir/ssh_host_ecdsa_key"
    cat > "$dir/sshd_config" <<CNF
Port $puerto
ListenAddress 127.0.0.1
HostKey $dir/ssh_host_ecdsa_key
PidFile $dir/sshd.pid
UsePAM yes
PasswordAuthentication yes
KbdInteractiveAuthentication no
PermitRootLogin no
AllowUsers $usuario
Subsystem sftp internal-sftp
CNF
    /usr/sbin/sshd -f "$dir/sshd_config" -E "$dir/sshd.log"
    mkdir -p "$home_programa/.ssh"
    touch "$home_programa/.ssh/known_hosts"
    sed -i "/^\[localhost\]:$puerto /d;/^\[127.0.0.1\]:$puerto /d" "$home_programa/.ssh/known_hosts"
    echo "[localhost]:$puerto,[127.0.0.1]:$puerto $(cut -d' ' -f1,2 "$dir/ssh_host_ecdsa_key.pub")" >> "$home_programa/.ssh/known_hosts"
    for i in $(seq 50); do
        if [ -s "$dir/sshd.pid" ]; then break; fi
        sleep 0.1
    done
    echo "SFTP en 127.0.0.1:$puerto (usuario $usuario, clave $clave): $dir/home/origen/ y $dir/home/destino/"
    ;;
detener)
    detener
    ;;
*)
    echo "uso: $0 iniciar|detener DIR" >&2; exit 2 ;;
esac
