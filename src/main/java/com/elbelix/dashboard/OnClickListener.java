/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package com.elbelix.dashboard;

public interface OnClickListener {
}
