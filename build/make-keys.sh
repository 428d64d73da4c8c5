#!/usr/bin/env bash
# Makes the key files the older program's KeyManager reads from src/main/assets, fresh on each run: keystore.bks (BKS:
# the client's RSA key and certificate under alias "1", signed by a root CA of its own, kept as "WebServicesRootCA")
# and encoded.txt (the SRTP key and salt and the store's passwords, encrypted as KeyManager decrypts them). Run from
# anywhere after `mvn initialize` (needs keytool and the bcprov jar Maven fetched).
set -e
cd "$(dirname "$0")/.."
bc=$(ls ~/.m2/repository/org/bouncycastle/bcprov-jdk18on/*/bcprov-jdk18on-*.jar | head -1)
t=$(mktemp -d); trap 'rm -rf $t' EXIT
sp=$(od -An -tx1 -N12 /dev/urandom | tr -d ' \n'); kp=$(od -An -tx1 -N12 /dev/urandom | tr -d ' \n')
ks="-keystore $t/k.bks -storetype BKS -storepass $sp -providerpath $bc -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider"
keytool -genkeypair $ks -alias ca -keypass $sp -keyalg RSA -keysize 2048 -validity 7300 -ext bc:c -dname "CN=WebServicesRootCA, O=SmotriTV"
keytool -genkeypair $ks -alias 1 -keypass $kp -keyalg RSA -keysize 2048 -validity 7300 -dname "CN=SmotriTV client, O=SmotriTV"
keytool -certreq $ks -alias 1 -keypass $kp -file $t/req
keytool -gencert $ks -alias ca -keypass $sp -validity 7300 -infile $t/req -outfile $t/crt
keytool -exportcert $ks -alias ca -file $t/ca
keytool -importcert $ks -alias 1 -keypass $kp -file $t/crt -noprompt
keytool -delete $ks -alias ca
keytool -importcert $ks -alias WebServicesRootCA -file $t/ca -noprompt
cp $t/k.bks src/main/assets/keystore.bks
java -cp $bc build/EncodeKeys.java $sp $kp > src/main/assets/encoded.txt
