package com.zentenia.entity;

/**
 * Holds one sponsor row: a banner without a type.
 */
public class Sponsor_Entity extends Banner_Entity {
}
