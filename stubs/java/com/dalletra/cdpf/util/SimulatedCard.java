/*
 * Part of the card-reader stand-ins (Smartcardio for PC/SC, a test's tag for NFC): a simulated
 * ISO 7816 card answering APDUs. A user card holds record files (each record: tag, length, value)
 * and binary files under DFs, a PIN, and the SM4 key its external authentication checks; a PSAM
 * holds the master key that user-card keys derive from. Files marked protected are read only
 * after an external authentication on them.
 *
 * External authentication: the card's key is SM4_master("01" + card number, zero padded to 16
 * bytes); to a challenge R it expects the two halves of SM4_key(R || 8 zero bytes), XORed. The
 * PSAM (BF DE then 80 FA 00) and the backend's /card/auth compute that same answer.
 *
 * Secure messaging: after a challenge R the session key is SM4_key(R || 8 zero bytes); a MAC is
 * the first 4 bytes of the SM4 CBC-MAC (zero IV) of 16 zero bytes and the padded command
 * (CLA INS P1 P2 [Lc] data), or of LOCK_INPUT for the card block (84 1E). UPDATE RECORD (04 DC)
 * replaces the record whose tag is P1 in the selected file; after a block the card answers
 * 6A81. The PSAM computes such MACs (80 FA 05) with the session key of its BF DE data
 * ("01", card number, zone, R) and repeats its last answer to GET RESPONSE (C0).
 */
package com.dalletra.cdpf.util;

import com.dalletra.cdpf.core.CdpfUtil;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimulatedCard {
    private static final String MF = "3F00";
    private final boolean psam;
    private final byte[] key;
    private final Map<String, List<byte[]>> records = new HashMap<>();
    private final Map<String, byte[]> binaries = new HashMap<>();
    private final Set<String> protectedFiles = new HashSet<>();
    private final Set<String> opened = new HashSet<>();
    private String pin;
    private String df = MF;
    private String ef;
    /** What CdpfCore has the PSAM MAC for the card block (84 1E). */
    public static final byte[] LOCK_INPUT = Hex.decode("841E000104800000000000000000000000000000000000000000000000000000");
    private byte[] challenge;
    private byte[] sessionKey;
    private byte[] macKey;
    private byte[] lastAnswer = new byte[0];
    private boolean blocked;

    private SimulatedCard(boolean psam, byte[] key) {
        this.psam = psam;
        this.key = key;
    }

    /** A user card whose external authentication checks this key. */
    public static SimulatedCard userCard(byte[] key) {
        return new SimulatedCard(false, key);
    }

    /** A PSAM holding the master key. */
    public static SimulatedCard psam(byte[] masterKey) {
        return new SimulatedCard(true, masterKey);
    }

    public SimulatedCard record(String dfName, String efId, byte[] record) {
        records.computeIfAbsent(dfName + "/" + efId, k -> new ArrayList<>()).add(record);
        return this;
    }

    public SimulatedCard binary(String dfName, String efId, byte[] data) {
        binaries.put(dfName + "/" + efId, data);
        return this;
    }

    public SimulatedCard protect(String dfName, String efId) {
        protectedFiles.add(dfName + "/" + efId);
        return this;
    }

    public SimulatedCard pin(String pin) {
        this.pin = pin;
        return this;
    }

    public byte[] atr() {
        return Hex.decode(psam ? "3B6800000073C84013009000" : "3B8880010000000000000000");
    }

    /** The key of the user card with this card number (hex) under the master key. */
    public static byte[] cardKey(byte[] masterKey, String cardNumberHex) {
        return sm4(masterKey, Arrays.copyOf(Hex.decode("01" + cardNumberHex), 16));
    }

    /** SM4_key(challenge || 8 zero bytes): what the PSAM and the server answer to a challenge. */
    public static byte[] authAnswer(byte[] key, byte[] challenge) {
        return sm4(key, Arrays.copyOf(challenge, 16));
    }

    /** The first 4 bytes of the SM4 CBC-MAC (zero IV) of data, a multiple of 16 bytes long. */
    public static byte[] mac(byte[] key, byte[] data) {
        byte[] chain = new byte[16];
        for (int off = 0; off + 16 <= data.length; off += 16) {
            for (int i = 0; i < 16; i++) chain[i] ^= data[off + i];
            chain = sm4(key, chain);
        }
        return Arrays.copyOf(chain, 4);
    }

    private static byte[] sm4(byte[] key, byte[] block) {
        SM4Engine sm4 = new SM4Engine();
        sm4.init(true, new KeyParameter(key));
        byte[] out = new byte[16];
        sm4.processBlock(block, 0, out, 0);
        return out;
    }

    /** The card's answer (data and status word) to a command APDU. */
    public byte[] transmit(byte[] apdu) {
        int ins = apdu[1] & 0xff, p1 = apdu[2] & 0xff, p2 = apdu[3] & 0xff;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xff)) : new byte[0];
        int le = apdu.length == 5 ? (apdu[4] & 0xff) : 0;
        if (psam) {
            if (ins == 0xDE && data.length >= 24) {
                sessionKey = cardKey(key, Hex.toHexString(Arrays.copyOfRange(data, 1, 8)));
                macKey = authAnswer(sessionKey, Arrays.copyOfRange(data, 16, 24));
                return sw(0x9000);
            }
            if (ins == 0xFA && sessionKey != null && data.length >= 16) {
                lastAnswer = p1 == 0x05 ? mac(macKey, data) : authAnswer(sessionKey, Arrays.copyOf(data, 8));
                return reply(lastAnswer);
            }
            if (ins == 0xC0) return reply(Arrays.copyOf(lastAnswer, Math.min(le, lastAnswer.length)));
            if (ins == 0xB0) return reply(Hex.decode("0000000000000001"));
            return ins == 0xA4 ? sw(0x9000) : sw(0x6D00);
        }
        if (blocked) return sw(0x6A81);
        switch (ins) {
            case 0xA4:
                return select(p1, Hex.toHexString(data).toUpperCase());
            case 0xB2:
                return readRecord(p1);
            case 0xB0:
                return readBinary(p1, p2, le);
            case 0x84:
                challenge = new byte[8];
                new SecureRandom().nextBytes(challenge);
                return reply(challenge);
            case 0x82:
                return externalAuthenticate(data);
            case 0x1E:
                return block(data);
            case 0xDC:
                return updateRecord(apdu, p1, data);
            case 0x20:
                return pin != null && pin.equals(Hex.toHexString(data).toUpperCase()) ? sw(0x9000) : sw(0x63C2);
            default:
                return sw(0x6D00);
        }
    }

    private byte[] select(int p1, String id) {
        if (p1 == 0x04 || MF.equals(id) || hasDf(id)) {
            if (p1 == 0x04 && !hasDf(id)) return sw(0x6A82);
            df = id;
            ef = null;
            return sw(0x9000);
        }
        if (records.containsKey(df + "/" + id) || binaries.containsKey(df + "/" + id)) {
            ef = id;
            return sw(0x9000);
        }
        return sw(0x6A82);
    }

    private boolean hasDf(String id) {
        for (String path : records.keySet()) if (path.startsWith(id + "/")) return true;
        for (String path : binaries.keySet()) if (path.startsWith(id + "/")) return true;
        return false;
    }

    private boolean readable() {
        return !protectedFiles.contains(df + "/" + ef) || opened.contains(df + "/" + ef);
    }

    private byte[] readRecord(int number) {
        List<byte[]> file = records.get(df + "/" + ef);
        if (file == null) return sw(0x6A82);
        if (!readable()) return sw(0x6982);
        return number >= 1 && number <= file.size() ? reply(file.get(number - 1)) : sw(0x6A83);
    }

    private byte[] readBinary(int p1, int p2, int le) {
        byte[] file = (p1 & 0x80) == 0 ? binaries.get(df + "/" + ef) : null;
        if (file == null) return sw(0x6A82);
        if (!readable()) return sw(0x6982);
        int offset = (p1 << 8) | p2;
        if (offset + le > file.length) return sw(0x6B00);
        return reply(Arrays.copyOfRange(file, offset, offset + le));
    }

    private byte[] externalAuthenticate(byte[] data) {
        if (challenge == null || data.length < 8) return sw(0x6985);
        byte[] answer = authAnswer(key, challenge);
        challenge = null;
        for (int i = 0; i < 8; i++) {
            if (data[i] != (byte) (answer[i] ^ answer[i + 8])) return sw(0x6300);
        }
        opened.add(df + "/" + ef);
        return sw(0x9000);
    }

    /** The session key of the last challenge, which it uses up; null without one. */
    private byte[] session() {
        byte[] r = challenge;
        challenge = null;
        return r == null ? null : authAnswer(key, r);
    }

    private byte[] block(byte[] data) {
        byte[] session = session();
        if (session == null || !Arrays.equals(mac(session, LOCK_INPUT), data)) return sw(0x6988);
        blocked = true;
        return sw(0x9000);
    }

    private byte[] updateRecord(byte[] apdu, int tag, byte[] data) {
        List<byte[]> file = records.get(df + "/" + ef);
        byte[] session = session();
        if (file == null || session == null || data.length < 4) return sw(0x6988);
        byte[] content = Arrays.copyOf(data, data.length - 4);
        byte[] mac = Arrays.copyOfRange(data, data.length - 4, data.length);
        String head = "00000000000000000000000000000000" + Hex.toHexString(Arrays.copyOf(apdu, 4));
        if (!Arrays.equals(mac(session, Hex.decode(CdpfUtil.get32BlockData(head + Hex.toHexString(content)))), mac)
                && !Arrays.equals(mac(session, Hex.decode(CdpfUtil.get32BlockData(head + Hex.toHexString(
                Arrays.copyOfRange(apdu, 4, apdu.length - 4))))), mac)) {
            return sw(0x6988);
        }
        for (int i = 0; i < file.size(); i++) {
            if ((file.get(i)[0] & 0xff) == tag) file.set(i, content);
        }
        return sw(0x9000);
    }

    private static byte[] reply(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, data.length);
        out.write(0x90);
        out.write(0x00);
        return out.toByteArray();
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }
}
