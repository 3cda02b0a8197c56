package cn.org.bjca.wsecx.outter;

/** The container's certificate store as an interface of its own; the callers use none of it yet. */
public interface WSecXCertContainerInterface {
}
