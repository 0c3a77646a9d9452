package cn.rallatra.mforce.logic.transport.data;

/**
 * A service package chosen for a user, by id.
 */
public class UserPackage {
    /**
     * Primitive, so an unset package id is 0.
     */
    private long pkgId;

    public final long getPkgId() {
        return pkgId;
    }

    public final void setPkgId(long pkgId) {
        this.pkgId = pkgId;
    }
}
