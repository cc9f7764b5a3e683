/* Stand-in for the Tapjoy SDK 12.x: TJActionRequest, a purchase or reward request of a placement.
 * The project only names the type, and this stand-in never makes one. */
package com.tapjoy;

public interface TJActionRequest {
}
