/*
 * Declares no members, so an instance carries no data of its own.
 */
package com.quanedex.sdk;

public class ProductInfo {
}
