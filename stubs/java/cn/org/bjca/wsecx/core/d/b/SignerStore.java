/*
 * Stand-in for the security SDK's CMS layer (cn.org.bjca.wsecx.core.d), over BouncyCastle (bcpkix).
 */
package cn.org.bjca.wsecx.core.d.b;

import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

import java.util.ArrayList;
import java.util.Collection;

/** The signers of a SignedData, or the counter signers of a signer: a() lists them. */
public class SignerStore {
    private final SignerInformationStore bc;

    SignerStore(SignerInformationStore bc) {
        this.bc = bc;
    }

    public Collection a() {
        Collection<k> signers = new ArrayList<>();
        for (SignerInformation signer : bc.getSigners()) {
            signers.add(new k(signer));
        }
        return signers;
    }
}
