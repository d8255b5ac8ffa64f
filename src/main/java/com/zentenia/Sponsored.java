/*
 * Adds nothing to BaseActivityGroup and inherits all of its behaviour unchanged.
 */
package com.zentenia;

public class Sponsored extends BaseActivityGroup {
}
