/*
 * A separate subclass of BaseActivityGroup that likewise adds nothing of its own.
 */
package com.zentenia;

public class SponsoredFirstTime extends BaseActivityGroup {
}
