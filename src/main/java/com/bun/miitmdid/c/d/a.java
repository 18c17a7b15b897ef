/*
 * Implements InnerIdSupplier, but every interface method and both private and static helpers are
 * native, so their behaviour is not visible in Java. The Java side only keeps the Context given to
 * the constructor, a listener slot, a flag and three strings.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

public class a implements InnerIdSupplier {
    private SupplierListener f;
    private Context a;

    /**
     * e starts false, and b, c and d start as empty strings; no Java code here assigns them again.
     */
    private boolean e = false;

    private String b = "";
    private String c = "";
    private String d = "";

    public a(Context context) {
        this.a = context;
    }

    static native Context access$7500(a p0);

    static native String access$8500(a p0, String p1);

    private native void b();

    static native void access$8600(a p0);

    @Override
    public native boolean a();

    @Override
    public native boolean isSupported();

    @Override
    public native void a(SupplierListener listener);

    @Override
    public native void shutDown();

    @Override
    public native String getOAID();

    @Override
    public native String getUDID();

    @Override
    public native String getVAID();

    @Override
    public native String getAAID();
}
