/*
 * The two outcomes a Resource can carry: loaded or failed.
 */
package ie.welvitec.welvitec_android.common;

public enum Status { SUCCESS, ERROR }
