package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK's supplier interface (com.bun.supplier.InnerIdSupplier): the device
 * identifiers a vendor supplier answers, as com.bun.miitmdid.c.d.a implements them.
 */
public interface InnerIdSupplier {

    boolean a();

    boolean isSupported();

    /** Starts fetching the identifiers; the listener hears when they are ready. */
    void a(SupplierListener listener);

    void shutDown();

    String getOAID();

    String getUDID();

    String getVAID();

    String getAAID();
}
