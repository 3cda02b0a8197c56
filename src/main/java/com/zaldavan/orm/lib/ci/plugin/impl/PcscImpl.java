/*
 * Sends card commands to an NFC tag and form posts over HTTP. Each request DTO is turned into raw
 * APDU bytes and sent over one IsoDep link, which is opened on first use and kept. The reply is
 * split into hex data and a hex status word. Failures come back as empty strings rather than
 * exceptions.
 */
package com.zaldavan.orm.lib.ci.plugin.impl;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.dalletra.cdpf.core.CdpfApp;
import com.dalletra.cdpf.dto.CmdRequestDto;
import com.dalletra.cdpf.dto.CmdResponseDto;
import com.dalletra.cdpf.dto.PostArgumentDto;
import com.dalletra.cdpf.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * CdpfApp over an NFC tag: the user card's APDUs go through IsoDep, built as PcscImpl2 builds
 * them (data, else Le, else the header alone). A phone has no PSAM, so PSAM commands answer
 * "6A82" (file not found) and the paths that need one fail.
 */
public class PcscImpl implements CdpfApp {
    private final Tag tag;
    /**
     * Null until the first user-card command connects; a failed connect leaves it null, so the
     * next call tries again.
     */
    private IsoDep isoDep;

    public PcscImpl(Tag tag) {
        this.tag = tag;
    }

    @Override
    public CmdResponseDto sendUserCardCmd(CmdRequestDto cmd) {
        CmdResponseDto result = new CmdResponseDto();
        try {
            if (isoDep == null) {
                IsoDep dep = IsoDep.get(tag);
                dep.connect();
                isoDep = dep;
            }
            byte[] response = isoDep.transceive(apdu(cmd));
            // Status word from the last two bytes: a reply ending 0x90 0x00 gives (0x90 << 8) |
            // 0x00 = 36864.
            int sw = ((response[response.length - 2] & 0xff) << 8) | (response[response.length - 1] & 0xff);
            result.setResponseStatus(CommonUtil.inttoHexString(sw));
            // Everything before the status word is the data; a reply of only two bytes gives empty
            // data.
            result.setResponseData(CommonUtil.bytesToHexString(Arrays.copyOf(response, response.length - 2)));
        } catch (IOException e) {
            // A lost tag or I/O error gives empty status and data instead of an exception.
            result.setResponseStatus("");
            result.setResponseData("");
        }
        return result;
    }

    @Override
    public CmdResponseDto sendCmdToPSAM(CmdRequestDto cmd) {
        CmdResponseDto result = new CmdResponseDto();
        result.setResponseStatus("6A82");
        result.setResponseData("");
        return result;
    }

    /** Posts the arguments as a form to their URL; the answer's body, or "" when it fails. */
    @Override
    public String sendPost(PostArgumentDto post) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(post.getRequestUrl()).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(post.argumentToString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // HttpURLConnection throws IOException here for error statuses, so those also answer
            // "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] apdu(CmdRequestDto cmd) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header bytes are parsed from hex in the order CLA, INS, P1, P2; for example "A4" gives
        // 164.
        for (String part : new String[]{cmd.getClaStr(), cmd.getInsStr(), cmd.getP1Str(), cmd.getP2Str()}) {
            out.write(Integer.parseInt(part, 16));
        }
        if (cmd.getDataStr() != null && !"".equals(cmd.getDataStr())) {
            byte[] data = CommonUtil.hexStringToBytes(cmd.getDataStr());
            // Lc is the data length in one byte, and with data present Le is left out. For
            // example, 00 A4 04 00 with data "3F00" gives 00 A4 04 00 02 3F 00.
            out.write(data.length);
            out.write(data, 0, data.length);
        } else if (cmd.getLeStr() != null && !"".equals(cmd.getLeStr())) {
            out.write(Integer.parseInt(cmd.getLeStr(), 16));
        }
        return out.toByteArray();
    }
}
