package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK's SupplierListener: what a supplier reports to once its identifiers
 * are fetched. No caller here uses a member of it.
 */
public interface SupplierListener {
}
