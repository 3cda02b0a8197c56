package cn.org.bjca.wsecx.soft.cert;

import cn.org.bjca.wsecx.soft.bean.CertKey;
import cn.org.bjca.wsecx.soft.db.DBData;

import java.io.IOException;
import java.util.HashMap;

/**
 * 容器管理接口
 *
 */
public interface ICertContainer {

    /**
     * 获取证书库中证书记录
     *
     * @param container
     * @param type
     * @return
     */
    DBData getCert(String container, int type);

    /**
     * 获取证书库,返回值的 key 为秘钥库名称,同时 map
     * 值为该秘钥库中项目数
     *
     * @return
     */
    HashMap<String, Integer> getKeyList();

    /**
     * 删除所有证书记录
     */
    void resetCertsRecord();

    /**
     * 删除指定名称证书记录
     *
     * @param labelArg
     */
    void resetCertsRecord(String labelArg);

    /**
     * 存储证书
     *
     * @param baseCert
     * @param type
     * @param cert
     * @return
     * @throws IOException
     */
    boolean saveCertificate(String baseCert, int type, byte[] cert)
            throws IOException;

    /**
     * 创建新容器并保存双证
     *
     * @param baseCert        别名
     * @param signCert        签名证书
     * @param encryptCertData 加密证书
     */
    boolean saveContainer(String baseCert, byte[] signCert,
                          byte[] encryptCertData);

    /**
     * 多人证书容器、导入P12
     *
     * @param baseCert
     * @param cert
     * @return
     * @throws IOException
     */
    boolean saveP12(String baseCert, CertKey cert) throws IOException;

    /**
     * 替换指定容器和证书类型的私钥
     *
     * @param containerName
     * @param type
     * @param priKey
     * @return
     * @throws IOException
     */
    boolean updatePrivateKey(String containerName, int type, byte[] priKey)
            throws IOException;
}
