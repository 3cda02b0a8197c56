/*
 * Builds simulated cards for the CdpfCore tests. card(authKey) makes four fresh SM2 key pairs and
 * gives the root's public key to VerifySDK. It then fills the files of D156000137 and DF01 with
 * tagged records, writes the signed EF11 set, and stores the photo in DDF1/EF0A. tag() parks the
 * card in a static field, and the IsoDep shadow forwards each transceive to it, so only the card
 * from the latest tag() call answers. backendData() writes the files the backend reads.
 */
package com.dalletra.cdpf;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.dalletra.cdpf.util.SimulatedCard;

import cn.org.bjca.verify.VerifySDK;
import cn.org.bjca.wsecx.outter.util.Arrays;
import cn.org.bjca.wsecx.soft.sm.sm2.DeviceKeyPair;
import cn.org.bjca.wsecx.soft.sm.sm2.SM2Engine;
import cn.org.bjca.wsecx.soft.sm.sm2.SM2Impl;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A card of the kind CdpfCore reads, simulated: its files, certificates chaining to a test root
 * (given to VerifySDK), signatures, photo and the key its external authentication checks; and
 * the backend's card data. IsoDep (shadowed) talks to the card in {@link #tag}.
 */
public final class CardFixture {
    public static final String CARD_NUMBER = "33021100000001";
    public static final byte[] MASTER_KEY = Hex.decode("00112233445566778899AABBCCDDEEFF");
    public static final String NAME = "Zhang San";
    private static final String[] EFS = {"EF05", "EF06", "EF07", "EF08", "EF09", "EF0A", "EF0B", "EF0C",
            "EF0D", "EF0E", "EF0F", "EF10", "EF11", "EF12", "EF13", "EF14"};
    /**
     * Record counts for 24 files. Indices 0–15 are EFS in D156000137, and 16–23 are EFS[0..7] in
     * DF01. A count of 0 still gets one record, and index 12 (EF11) is skipped in the loop because
     * its records are written separately.
     */
    private static final int[] RECORDS = {12, 12, 4, 5, 8, 0, 4, 0, 2, 1, 1, 0, 7, 0, 0, 0, 3, 4, 4, 6, 10, 7, 2, 2};
    /**
     * Indexed like RECORDS; a true entry calls protect on that file.
     */
    private static final boolean[] PROTECTED = {false, true, true, true, true, false, true, true, false, false, false,
            false, false, true, false, false, true, true, true, true, true, true, true, true};
    /**
     * Shared by every card built; each card() call sets byte 0 to 0xFF and byte 299 to 0x42, and
     * the rest stay zero.
     */
    public static final byte[] PHOTO = new byte[300];

    /**
     * Set by tag() and read by SimulatedIsoDep, so a later tag() call replaces the card for every
     * open tag.
     */
    private static SimulatedCard tagCard;

    /** Routes the tag's IsoDep to the simulated card. */
    @Implements(IsoDep.class)
    public static class SimulatedIsoDep extends ShadowIsoDep {
        @Implementation
        @Override
        protected byte[] transceive(byte[] data) {
            return tagCard.transmit(data);
        }
    }

    private static DeviceKeyPair keys() {
        return new SM2Engine().genSm2Keypair();
    }

    /** A card with a good chain under a fresh root, which VerifySDK is given. */
    public static SimulatedCard card() {
        // The auth key comes from SimulatedCard.cardKey over MASTER_KEY and CARD_NUMBER, the same
        // master key backendData writes. A card derived from another master key reads as 20001 in
        // CdpfCoreTest.
        return card(SimulatedCard.cardKey(MASTER_KEY, CARD_NUMBER));
    }

    /** A card checking external authentication with this key. */
    public static SimulatedCard card(byte[] authKey) {
        DeviceKeyPair root = keys();
        // Every call replaces VerifySDK's root, so a card's chain verifies only until another root
        // is set.
        VerifySDK.setRootPublicKey(root.getPublicKey());
        // Root signs the issuer and holder certificates, the issuer signs the app certificate, and
        // the app key signs the EF11 set.
        DeviceKeyPair issuer = keys(), app = keys(), holder = keys();
        SimulatedCard card = SimulatedCard.userCard(authKey).pin("313233343536");
        // Running tag, bumped after each record written: EF05 gets tags 1–12, EF06 gets 13–24, and
        // the counter stands at 53 when EF11 is reached.
        int tag = 1;
        for (int i = 0; i < RECORDS.length; i++) {
            String df = i < 16 ? "D156000137" : "DF01", ef = i < 16 ? EFS[i] : EFS[i - 16];
            if (PROTECTED[i]) card.protect(df, ef);
            for (int r = 1; r <= Math.max(RECORDS[i], 1); r++) {
                byte[] value = ("x" + tag).getBytes(StandardCharsets.US_ASCII);
                if (i == 0 && r == 2) value = "V2.0".getBytes(StandardCharsets.US_ASCII);
                if (i == 0 && r == 4) value = new byte[]{0x11};
                // The tenth record of EF05 holds the card number as packed hex digits, 7 bytes.
                if (i == 0 && r == 10) value = Hex.decode(CARD_NUMBER);
                if (i == 1 && r == 1) value = NAME.getBytes(StandardCharsets.US_ASCII);
                // EF0E (index 9) holds the issuer certificate and EF0F (index 10) the app
                // certificate; each has one record.
                if (i == 9) value = cert(issuer.getPublicKey(), root);
                if (i == 10) value = cert(app.getPublicKey(), issuer);
                // continue also skips tag++, so the next file starts at the same tag.
                if (i == 12) continue;
                // EF0E and EF0F get the fixed tags 49 and 50, other files below index 12 get the
                // running tag, and later ones get 64 + tag % 36. For example, index 13 with tag 53
                // gives 64 + 17 = 81.
                card.record(df, ef, record(i == 9 ? 49 : i == 10 ? 50 : i < 12 ? tag : 64 + (tag % 36), value));
                tag++;
            }
        }
        byte[] digest = Hex.decode("298242ADE307E7F45B75A1626D4C652A298242ADE307E7F45B75A1626D4C652A");
        // EF11 records 57–63 in order; slot 2 stays null until the app signature over the others
        // is made.
        byte[][] ef11 = {Arrays.byteArrayConcat(digest, sign(digest, holder)), cert(holder.getPublicKey(), root),
                null, "2017".getBytes(), "2".getBytes(), "1".getBytes(), "1".getBytes()};
        StringBuilder base = new StringBuilder();
        // Hex-encoding each value and decoding the joined string yields their plain concatenation,
        // without the null slot.
        for (byte[] v : ef11) if (v != null) base.append(Hex.toHexString(v));
        // The app key signs the SM3 hash of records 57, 58 and 60–63 joined in order.
        ef11[2] = sign(sm3(Hex.decode(base.toString())), app);
        for (int r = 0; r < ef11.length; r++) card.record("D156000137", "EF11", record(57 + r, ef11[r]));
        PHOTO[0] = (byte) 0xFF;
        PHOTO[299] = 0x42;
        // The leading bytes 1, 44 read big-endian give 300, the photo's length.
        return card.protect("DDF1", "EF0A").binary("DDF1", "EF0A", Arrays.byteArrayConcat(new byte[]{1, 44}, PHOTO));
    }

    /** An NFC tag with IsoDep whose card is the given one (needs SimulatedIsoDep as a shadow). */
    public static Tag tag(SimulatedCard card) {
        tagCard = card;
        // Technology 3 is IsoDep's TagTechnology constant, with one empty extras bundle for it.
        return Tag.createMockTag(Hex.decode("04A1B2C3"), new int[]{3}, new Bundle[]{new Bundle()}, 0L);
    }

    /** The backend's data folder: the master key and the blacklist. */
    public static File backendData(File dir, String... blacklisted) throws Exception {
        new File(dir, "card").mkdirs();
        // master.key holds MASTER_KEY as hex text under card/.
        Files.write(new File(dir, "card/master.key").toPath(), Hex.toHexString(MASTER_KEY).getBytes());
        // One blacklisted number per line; with none given, the file is empty.
        Files.write(new File(dir, "card/blacklist.txt").toPath(), String.join("\n", blacklisted).getBytes());
        return dir;
    }

    private static byte[] record(int tag, byte[] value) {
        // One tag byte, then one length byte, so a value must stay under 256 bytes.
        return Arrays.byteArrayConcat(new byte[]{(byte) tag, (byte) value.length}, value);
    }

    private static byte[] sm3(byte[] data) {
        SM3Digest d = new SM3Digest();
        d.update(data, 0, data.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    /** r || s of the value as it is (the card's own signatures). */
    private static byte[] sign(byte[] hashed, DeviceKeyPair key) {
        // Keeps bytes 4 to 67 of the library's output, 64 bytes.
        return java.util.Arrays.copyOfRange(SM2Impl.getInstance().sm2Sign(257, hashed, key.getPrivateKey()), 4, 68);
    }

    private static byte[] cert(byte[] publicKey, DeviceKeyPair issuer) {
        // The body is a fixed header, the byte 0x40 and the subject's public key; the issuer's
        // signature over it is appended.
        byte[] body = Arrays.byteArrayConcat(Hex.decode("1233000000120000000104001131323334353637383132333435363738"),
                new byte[]{0x40}, publicKey);
        // e is 32 bytes cut from sm3Hash over the body, the issuer's public key and the fixed ID
        // bytes; the issuer's private key then signs it.
        byte[] e = java.util.Arrays.copyOfRange(SM2Impl.getInstance().sm3Hash(body, issuer.getPublicKey(),
                "1234567812345678".getBytes()), 4, 36);
        return Arrays.byteArrayConcat(body, sign(e, issuer));
    }
}
