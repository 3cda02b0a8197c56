/*
 * Declares container deletion, device initialisation and PIN management calls, each returning an
 * int status code.
 */
package cn.org.bjca.wsecx.outter;

/** The container's PINs and its reset. */
public interface WSecXDevicePinInterface {
    int deleteContainer(String containerName);

    int initDevice(String adminPin, String label, String userPin, int retryNum);

    int modifyAdminPin(String oldAdminPin, String adminPin);

    int modifyUserPin(String oldPin, String newPin);

    int unLockDevice(String adminPin, String userPin);
}
