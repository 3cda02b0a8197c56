/*
 * Stores certificate containers on top of SpaceStore. Each container is one space named with the
 * BJCACT_ prefix plus its label, and holds records keyed by a certificate type written as a
 * decimal string. Each record holds a CertKey serialized by CertKeyBuild. Every method opens its
 * own SpaceStore, reads or changes records, and closes it, so no store stays open between calls.
 * The save methods open spaces with a third argument of true; reads, deletes and updatePrivateKey
 * pass false.
 */
package cn.org.bjca.wsecx.soft.cert;

import android.content.Context;

import cn.org.bjca.wsecx.soft.bean.CertKey;
import cn.org.bjca.wsecx.soft.bean.CertKeyBuild;
import cn.org.bjca.wsecx.soft.db.DBData;
import cn.org.bjca.wsecx.soft.db.SpaceStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 容器管理(包括增删改查)
 */
public class CertContainerManager implements ICertContainer {

    /**
     * 证书库表名前缀，防止和已有表名重复
     */
    private static final String Container_TABLE_FLAG = "BJCACT_";

    /**
     * 证书库表名与证书库表类型前后分隔符
     */
    private static final String Container_TABLE_SPLIT = "_";

    /**
     * Passed to every SpaceStore this class opens.
     */
    private Context context;

    public CertContainerManager(Context context) {
        this.context = context;
    }

    /**
     * 根据记录名加上特定的前缀合成实际记录名
     *
     * @param name
     * @return
     */
    private static String encRecordName(String name) {
        // For example, label "c1" becomes space name "BJCACT_c1"; every method uses this to find a
        // container.
        return Container_TABLE_FLAG + name;
    }

    /**
     * 获取证书库中证书记录
     *
     * @param labelArg 证书库记录名称
     * @param typeArg  证书类型，参考 KeyUseType
     * @return
     */
    @Override
    public DBData getCert(String labelArg, int typeArg) {
        String label = encRecordName(labelArg);

        SpaceStore spaceStore = new SpaceStore(label, context, false);

        // The int type becomes its decimal string, so type 2 looks up "2", the same key form that
        // saveContainer and saveP12 write. The store is closed before returning, but the record
        // already read is still returned.
        DBData data = spaceStore.findRecordByType(typeArg + "");
        spaceStore.closeSpace();

        return data;
    }

    /**
     * 获取当前所有的证书库记录名称，即表名去掉 Container_TABLE_FLAG 前缀后的部分
     *
     * @return
     */
    @Override
    public HashMap<String, Integer> getKeyList() {
        // Maps each container label, without the prefix, to its record count; a space "BJCACT_c1"
        // with 2 records gives "c1" -> 2.
        HashMap<String, Integer> list = new HashMap<String, Integer>();

        SpaceStore spaceTool = new SpaceStore(context);
        List<String> listName = spaceTool.listSpaces();

        // 表名判断方式: 带有次前缀的ss表名, 即为秘钥库表名
        for (String name : listName) {
            // Spaces whose names do not start with the prefix are skipped and do not appear in the
            // result.
            if (name.startsWith(Container_TABLE_FLAG)) {
                // init
                SpaceStore spTool = new SpaceStore(name, context, false);

                // get record map
                Map<Integer, DBData> map = spTool.listRecords();

                // get size
                int size = map.size();

                list.put(name.substring(Container_TABLE_FLAG.length()), size);

                // finish
                spTool.closeSpace();
            }
        }

        return list;
    }

    /**
     * 清空所有容器
     */
    @Override
    public void resetCertsRecord() {
        // A space qualifies if the prefix appears anywhere in its name, and each such space is
        // dropped whole, not just emptied.
        SpaceStore spaceTool = new SpaceStore(context);
        List<String> listDB = spaceTool.listSpaces();
        for (String tableName : listDB) {
            if (tableName.contains(Container_TABLE_FLAG)) {
                SpaceStore ss = new SpaceStore(tableName, context, false);
                ss.dropSpace(tableName);
                ss.closeSpace();
            }
        }
    }

    /**
     * 清空指定名字的容器
     *
     * @param labelArg
     */
    @Override
    public void resetCertsRecord(String labelArg) {
        SpaceStore spaceTool = new SpaceStore(context);
        List<String> listDB = spaceTool.listSpaces();
        for (String tableName : listDB) {
            // Only the space whose name exactly equals the prefixed label is dropped; if none
            // matches, nothing changes.
            if (tableName.startsWith(Container_TABLE_FLAG)) {
                if (tableName.equals(encRecordName(labelArg))) {
                    SpaceStore ss = new SpaceStore(tableName, context, false);
                    ss.dropSpace(tableName);
                    ss.closeSpace();
                }
            }
        }
    }

    /**
     * 存储证书
     *
     * @param baseCert
     * @param type
     * @param cert
     * @return
     * @throws IOException
     */
    @Override
    public boolean saveCertificate(String baseCert, int type, byte[] cert)
            throws IOException {
        // A null label, a label of only whitespace, or a null or empty certificate returns false
        // before any storage is opened.
        if ((baseCert == null || baseCert.trim().length() == 0)
                || cert == null || cert.length == 0)
            return false;

        String containerName = encRecordName(baseCert);

        SpaceStore spaceTool = new SpaceStore(containerName, context, true);

        DBData data = spaceTool.findRecordByType(type + "");
        if (data != null) {
            // Decodes the stored CertKey and replaces only its certificate, so the other fields,
            // such as the private key, are kept when it is re-encoded.
            CertKey key = CertKeyBuild.getCert(data.getData());
            key.setCert(cert);
            data.setData(CertKeyBuild.getByteCert(key));

            spaceTool.updateRecord(data.getId(), data);
        }

        spaceTool.closeSpace();

        // With no record of this type (no key pair for it) nothing is stored.
        return data != null;
    }

    /**
     * 创建新容器并保存双证
     *
     * @param containerName   别名
     * @param signCertData    签名证书
     * @param encryptCertData 加密证书
     */
    @Override
    public boolean saveContainer(String containerName, byte[] signCertData,
                                 byte[] encryptCertData) {
        // Only the name is checked. A null signing or encryption array is just skipped, so passing
        // both as null leaves an emptied container and still returns true.
        if (containerName == null || containerName.trim().length() == 0)
            return false;

        String dbTableName = encRecordName(containerName);

        SpaceStore spaceTool = new SpaceStore(dbTableName, context, true);

        // Removing every old record first means a save replaces the container's contents rather
        // than merging with them.
        Map<Integer, DBData> dataMap = spaceTool.listRecords();// 如果容器已经存在，则先清空
        for (Integer id : dataMap.keySet()) {
            spaceTool.removeRecordByID(id);
        }

        // 存储签名证书
        if (signCertData != null) {
            CertKey certKey = CertKeyBuild.getCert(signCertData);
            // The record's type comes from the key use parsed out of the certificate bytes, not
            // from which argument they came in. The original bytes are stored unchanged.
            DBData dbData = new DBData(certKey.getKeyUse() + "", signCertData);
            spaceTool.insertRecord(dbData);
        }

        // 存储加密证书
        if (encryptCertData != null) {
            CertKey certKey = CertKeyBuild.getCert(encryptCertData);
            DBData dbData = new DBData(certKey.getKeyUse() + "",
                    encryptCertData);
            spaceTool.insertRecord(dbData);
        }
        spaceTool.closeSpace();

        return true;
    }

    /**
     * 涉及到多人证书、导入P12
     *
     * @param baseCert
     * @param key
     * @return
     * @throws IOException
     */
    @Override
    public boolean saveP12(String baseCert, CertKey key) throws IOException {
        if ((baseCert == null || baseCert.trim().length() == 0)
                || key == null)
            return false;

        String containerName = encRecordName(baseCert);

        SpaceStore spaceTool = new SpaceStore(containerName, context, true);

        // Inserts a new record if none has this key use, or else overwrites it.
        DBData data = spaceTool.findRecordByType(key.getKeyUse() + "");
        if (data == null) {
            byte[] certInfo = CertKeyBuild.getByteCert(key);
            data = new DBData(key.getKeyUse() + "", certInfo);
            spaceTool.insertRecord(data);
        } else {
            // Unlike saveCertificate, the whole record is replaced by the newly encoded key, with
            // no fields merged from the old one.
            data.setData(CertKeyBuild.getByteCert(key));
            spaceTool.updateRecord(data.getId(), data);
        }

        spaceTool.closeSpace();

        return true;
    }

    /**
     * 替换私钥
     *
     * @param containerName
     * @param type
     * @param priKey
     * @return
     * @throws IOException
     */
    @Override
    public boolean updatePrivateKey(String containerName, int type,
                                    byte[] priKey) throws IOException {
        if ((containerName == null || containerName.trim().length() == 0)
                || priKey == null || priKey.length == 0)
            return false;

        String dbTabeName = encRecordName(containerName);

        SpaceStore spaceTool = new SpaceStore(dbTabeName, context, false);
        DBData data = spaceTool.findRecordByType(type + "");

        // A missing record closes the store and returns false without creating anything.
        if (data == null) {
            spaceTool.closeSpace();
            return false;
        } else {
            // Only the private key inside the decoded CertKey is swapped; the certificate and
            // other fields are encoded back unchanged.
            CertKey key = CertKeyBuild.getCert(data.getData());
            key.setPriKey(priKey);
            data.setData(CertKeyBuild.getByteCert(key));

            spaceTool.updateRecord(data.getId(), data);
        }

        spaceTool.closeSpace();

        return true;
    }

}
