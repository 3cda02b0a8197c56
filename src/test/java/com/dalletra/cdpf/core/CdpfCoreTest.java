/*
 * Runs CdpfCore's card read, update and lock against CardFixture cards. The cards are reached
 * through the shadowed IsoDep via PcscImpl, or through simulated PC/SC readers via PcscImpl2. A
 * BackendServer serves the check, auth, log and MAC URLs from the temporary folder that
 * CardFixture.backendData fills. setUp starts it before each test, and tearDown stops it and
 * removes the inserted reader cards. Tests assert the result code in element 0 of getCardData's
 * array, the card text in element 1 and a message in element 2.
 */
package com.dalletra.cdpf.core;

import com.dalletra.cdpf.CardFixture;
import com.dalletra.cdpf.demo.PcscImpl2;
import com.dalletra.cdpf.util.SimulatedCard;
import com.dalletra.cdpf.util.Smartcardio;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.lib.ci.plugin.impl.PcscImpl;

import cn.org.bjca.verify.VerifySDK;
import cn.org.bjca.wsecx.soft.sm.sm2.SM2Engine;

import com.dalletra.cdpf.util.Constant;
import com.dalletra.cdpf.dto.CmdRequestDto;
import com.dalletra.cdpf.dto.CmdResponseDto;
import com.dalletra.cdpf.dto.PostArgumentDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** CdpfCore's card read with its checks, the card operations and the PC/SC demo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardFixture.SimulatedIsoDep.class)
public class CdpfCoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a port, which is read back through port(). The blacklist
        // names another card, so the fixture card passes it.
        backend = new BackendServer(0, CardFixture.backendData(tmp.getRoot(), "33021100009999"));
        backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Cards inserted into Smartcardio would otherwise remain for the next test.
        Smartcardio.removeAll();
    }

    private String[] read(SimulatedCard card, String readAcc) {
        String base = "http://127.0.0.1:" + backend.port() + "/card/";
        // readAcc selects the mode; these tests use ONLINE, PSAM and LATER with the same other
        // arguments.
        return new CdpfCore().getCardData(readAcc, "", "000000", base + "check", base + "auth",
                new PcscImpl(CardFixture.tag(card)), RuntimeEnvironment.getApplication());
    }

    @Test
    public void readFailsClosedOnEachCheck() throws Exception {
        SimulatedCard card = CardFixture.card();
        // Set after the card is built, this new root differs from the one its chain was signed
        // under, so the certificate check gives -1.
        VerifySDK.setRootPublicKey(new SM2Engine().genSm2Keypair().getPublicKey());
        assertEquals("-1", read(card, "ONLINE")[0]);

        // This card's auth key comes from a master key other than the backend's, so external
        // authentication gives 20001.
        assertEquals("20001", read(CardFixture.card(SimulatedCard.cardKey(new byte[16], CardFixture.CARD_NUMBER)), "ONLINE")[0]);
        // PSAM mode through PcscImpl over the NFC tag also gives 20001.
        assertEquals("20001", read(CardFixture.card(), "PSAM")[0]);
        // The LATER mode gives -4.
        assertEquals("-4", read(CardFixture.card(), "LATER")[0]);

        // Rewrites the blacklist to hold this card's number while the backend runs, and the read
        // must then stop with -2.
        Files.write(new File(tmp.getRoot(), "card/blacklist.txt").toPath(), CardFixture.CARD_NUMBER.getBytes());
        String[] blacklisted = read(CardFixture.card(), "ONLINE");
        assertEquals("-2", blacklisted[0]);
        Files.delete(new File(tmp.getRoot(), "card/blacklist.txt").toPath());
        // With master.key removed, the read gives -5 and the message in element 2.
        Files.delete(new File(tmp.getRoot(), "card/master.key").toPath());
        String[] noKey = read(CardFixture.card(), "ONLINE");
        assertEquals("-5", noKey[0]);
        assertEquals("no key for this card", noKey[2]);
    }

    @Test
    public void aFailureInTheCertificateCheckIsLoggedToTheServer() throws Exception {
        // A static setting, left pointing at this backend after the test.
        Constant.SDK_LOG_URL = "http://127.0.0.1:" + backend.port() + "/a/zfk/checkCard/sdkLog";
        final PcscImpl nfc = new PcscImpl(CardFixture.tag(CardFixture.card()));
        // Forwards to nfc but remembers the data of the last SELECT (INS A4). While EF0E is
        // selected, it replaces each READ RECORD (INS B2) answer with the single byte 31, cutting
        // the issuer certificate short.
        CdpfApp recordCutShort = new CdpfApp() {
            private String selected = "";

            public CmdResponseDto sendCmdToPSAM(CmdRequestDto cmd) {
                return nfc.sendCmdToPSAM(cmd);
            }

            public String sendPost(PostArgumentDto post) {
                return nfc.sendPost(post);
            }

            public CmdResponseDto sendUserCardCmd(CmdRequestDto cmd) {
                if ("A4".equals(cmd.getInsStr())) selected = String.valueOf(cmd.getDataStr());
                CmdResponseDto answer = nfc.sendUserCardCmd(cmd);
                if ("B2".equals(cmd.getInsStr()) && "EF0E".equalsIgnoreCase(selected)) answer.setResponseData("31");
                return answer;
            }
        };
        String base = "http://127.0.0.1:" + backend.port() + "/card/";
        assertEquals("-1", new CdpfCore().getCardData("ONLINE", "", "000000", base + "check", base + "auth",
                recordCutShort, RuntimeEnvironment.getApplication())[0]);
        // The log post must land in card/sdk.log under the backend's folder, naming the exception
        // the shortened certificate caused.
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "card/sdk.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("psamNo=errorInfo=java.lang.StringIndexOutOfBoundsException"));
    }

    @Test
    public void desktopDemoReadsThroughThePcscReaders() throws Exception {
        Smartcardio.insert(CardFixture.card());
        Smartcardio.insert(SimulatedCard.psam(CardFixture.MASTER_KEY));
        // With a null root the demo's certificate check fails, so its output ends with -1, null
        // and the failure message.
        VerifySDK.setRootPublicKey(null);
        String text = TestSupport.printedBy(PcscImpl2.class.getName());
        assertTrue(text, text.contains("terminal:[Simulated reader 0, Simulated reader 1]"));
        assertTrue(text, text.contains("PSAM:00A40000020015"));
        assertTrue(text, text.contains(System.lineSeparator() + "-1" + System.lineSeparator() + "null"
                + System.lineSeparator() + "\u8bc1\u4e66\u8ba4\u8bc1\u5931\u8d25"));
    }

    @Test
    public void cardOperationsTakeTheirMacsFromThePsamOrTheServer() throws Exception {
        Smartcardio.insert(CardFixture.card());
        Smartcardio.insert(SimulatedCard.psam(CardFixture.MASTER_KEY));
        PcscImpl2 pcsc = new PcscImpl2();
        // Both readers are connected before getCardData, which here gets no auth URL and no
        // context.
        pcsc.connectUserCardReader();
        pcsc.connectPsamReader();
        String check = "http://127.0.0.1:" + backend.port() + "/card/check";
        CdpfCore core = new CdpfCore();
        assertTrue(core.getCardData("PSAM", "", "000000", check, "", pcsc, null)[1].contains(CardFixture.NAME));
        // EF06 is one of the files the fixture protects.
        assertTrue(core.IsVerifyPin("EF06/"));

        // After the update returns an empty result, the reread still gives 0 but no longer
        // contains the name.
        assertEquals("", core.updateUserCardSAM(pcsc, 13, "", ""));
        String[] updated = core.getCardData("PSAM", "", "000000", check, "", pcsc, null);
        assertEquals("0", updated[0]);
        assertFalse(updated[1].contains(CardFixture.NAME));
        // After locking, a PSAM read gives -3.
        assertTrue(core.lockUserCard(pcsc));
        assertEquals("-3", core.getCardData("PSAM", "", "000000", check, "", pcsc, null)[0]);

        String server = "http://127.0.0.1:" + backend.port();
        // The two MAC URLs differ only in letter case, and both point at this backend.
        Constant.LOCK_MAC_URL = server + "/DllService/dll/generatemac";
        Constant.UPDATE_MAC_URL = server + "/DllService/dll/generateMac";
        SimulatedCard card = CardFixture.card();
        // One card object backs every tag() call here, so the online update and lock carry over to
        // the reads that follow.
        assertTrue(core.updateUserCardOnLine(new PcscImpl(CardFixture.tag(card)), 13, "", ""));
        String[] read = read(card, "ONLINE");
        assertEquals("0", read[0]);
        assertFalse(read[1].contains(CardFixture.NAME));
        assertTrue(core.lockUserCardOnLine(new PcscImpl(CardFixture.tag(card))));
        assertEquals("-3", read(card, "ONLINE")[0]);
    }
}
