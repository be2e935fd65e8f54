// Stand-in for a Play Services internal: the base of the certificate-data holders in this package
// (subclasses of l giving their bytes through b()). Their blanked hashes stay blank.
package com.google.android.gms.common;

/**
 * Certificate data whose bytes a subclass gives.
 */
abstract class bn extends l {

    bn(byte[] bytes) {
        super(bytes);
    }

    @Override
    final byte[] getBytes() {
        return b();
    }

    protected abstract byte[] b();
}
