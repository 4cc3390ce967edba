/* Stand-in for Tapjoy's error of a placement request. */
package com.tapjoy;

public class TJError {
    public String message;
}
