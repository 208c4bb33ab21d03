/*
 * Stand-in for the vendor's key-store SDK (cn.org.bjca.wireless): one key's alias and usage.
 */
package cn.org.bjca.wireless;

public class CertInfo {
    private final String alias;
    private final int keyUse;

    public CertInfo(String alias, int keyUse) {
        this.alias = alias;
        this.keyUse = keyUse;
    }

    public String getAlias() {
        return alias;
    }

    public int getKeyUse() {
        return keyUse;
    }
}
