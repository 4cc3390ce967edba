/* Stand-in for Tapjoy's action request of a placement. */
package com.tapjoy;

public interface TJActionRequest {}
