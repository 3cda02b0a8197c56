/*
 * Drives the security and database bridge objects the way a page would, through PagePlayer calls
 * on a page opened in setUp, and checks the JavaScript callbacks that RecordingWebView records.
 * Every result is read back out of those recorded scripts. SCRIPTS is therefore cleared before
 * each test, and again wherever an assertion must see only later calls. Singletons are reset after
 * each test so that state they hold does not carry into the next test.
 */
package com.zaldavan.orm.lib.ci.plugin;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.lib.ci.cic.CIWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * P25, P26 (cipSecurity) and P11, P12 (cipDataBaseMgr), called from a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SecurityAndDatabaseTest {
    private CIWebView view;

    @Before
    public void setUp() {
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
    }

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    /** The arguments of the last call the page got on the callback. */
    private static String[] args(String callback) {
        String last = null;
        // Keeps the last matching script, so a callback sent several times yields its newest
        // arguments. The trailing space in the prefix stops a name such as cbEncryptByRsa from
        // also matching a longer callback name that starts the same way.
        for (String s : RecordingWebView.SCRIPTS) if (s.startsWith("javascript:if(typeof " + callback + " ")) last = s;
        // Matching starts at the first '{' so that the quoted 'function' in the typeof check is
        // skipped. For a script ending {cb('a','b');} the result is [a, b].
        Matcher m = Pattern.compile("'([^']*)'").matcher(last.substring(last.indexOf('{')));
        java.util.List<String> out = new java.util.ArrayList<String>();
        while (m.find()) out.add(m.group(1));
        return out.toArray(new String[0]);
    }

    @Test
    public void rsaKeysEncryptAndDecrypt() throws Exception {
        PagePlayer.call(view, "cipSecurity", "createRsaKey");
        // The test uses the first argument as the decrypting key and the second as the encrypting
        // key.
        String[] keys = args("cipSecurity.cbCreateRsaKey");
        PagePlayer.call(view, "cipSecurity", "encryptByRsa", keys[1], "secret text");
        String sealed = args("cipSecurity.cbEncryptByRsa")[0];
        PagePlayer.call(view, "cipSecurity", "decryptByRsa", keys[0], sealed);
        assertEquals("secret text", args("cipSecurity.cbDecryptByRsa")[0]);
        // A malformed key makes encryptByRsa answer with an empty string.
        PagePlayer.call(view, "cipSecurity", "encryptByRsa", "not a key", "x");
        assertEquals("", args("cipSecurity.cbEncryptByRsa")[0]);
    }

    @Test
    public void md5IsHexAndChecked() throws Exception {
        PagePlayer.call(view, "cipSecurity", "getMD5", "abc");
        // Upper-casing the answer lets the plugin report the hex digest in either case.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", args("cipSecurity.cbGetMD5")[0].toUpperCase());
        PagePlayer.call(view, "cipSecurity", "checkMD5", "abc", "900150983CD24FB0D6963F7D28E17F72");
        assertTrue(PagePlayer.sent("cipSecurity.cbCheckMD5('1')"));
        // Cleared so the next check sees only the answer to the one-argument call.
        RecordingWebView.SCRIPTS.clear();
        // Without an expected digest to compare against, the check answers '0'.
        PagePlayer.call(view, "cipSecurity", "checkMD5", "abc");
        assertTrue(PagePlayer.sent("cipSecurity.cbCheckMD5('0')"));
    }

    @Test
    public void aPageDatabaseIsOpenedWrittenReadAndDropped() throws Exception {
        PagePlayer.call(view, "cipDataBaseMgr", "openDataBase", "notes.db");
        assertTrue(PagePlayer.sent("cipDataBaseMgr.cbOpenDataBase('notes.db','1')"));
        PagePlayer.call(view, "cipDataBaseMgr", "executeSql", "notes.db", "1", "create table t(a text)");
        assertTrue(PagePlayer.sent("cipDataBaseMgr.cbExecuteSql('1','1')"));
        // One bad statement makes the whole transaction report '0'. The later select also shows
        // that 'x' was not kept, so the batch stands or falls as one.
        PagePlayer.call(view, "cipDataBaseMgr", "executeTransactionSql", "notes.db", "2",
                "[\"insert into t values('x')\",\"insert into nowhere values(1)\"]");
        assertTrue(PagePlayer.sent("cipDataBaseMgr.cbExecuteTransactionSql('2','0')"));
        PagePlayer.call(view, "cipDataBaseMgr", "executeTransactionSql", "notes.db", "3",
                "[\"insert into t values('y')\",\"insert into t values('z')\"]");
        // Only the rows of the successful transaction come back, as a JSON array of column-name to
        // value objects: [{"a":"y"},{"a":"z"}].
        PagePlayer.call(view, "cipDataBaseMgr", "selectSql", "notes.db", "4", "select a from t");
        // On failure, the assertion message prints every recorded script.
        assertTrue(RecordingWebView.SCRIPTS.toString(), PagePlayer.sent("cipDataBaseMgr.cbSelectSql('4','1','[{\"a\":\"y\"},{\"a\":\"z\"}]')"));
        PagePlayer.call(view, "cipDataBaseMgr", "executeSql", "notes.db", "5", "not sql");
        assertTrue(PagePlayer.sent("cipDataBaseMgr.cbExecuteSql('5','0')"));
        PagePlayer.call(view, "cipDataBaseMgr", "dropDataBase", "notes.db");
        assertTrue(PagePlayer.sent("cipDataBaseMgr.cbDropDataBase('notes.db','1')"));
        // Creating t again succeeds here because dropping removed the database together with its
        // table.
        PagePlayer.call(view, "cipDataBaseMgr", "openDataBase", "notes.db");
        PagePlayer.call(view, "cipDataBaseMgr", "executeSql", "notes.db", "6", "create table t(a text)");
        assertTrue("the dropped table is gone", PagePlayer.sent("cipDataBaseMgr.cbExecuteSql('6','1')"));
        // The name orm.db is refused with '0'.
        PagePlayer.call(view, "cipDataBaseMgr", "openDataBase", "orm.db");
        assertTrue(PagePlayer.sent("cipDataBaseMgr.cbOpenDataBase('orm.db','0')"));
    }
}
