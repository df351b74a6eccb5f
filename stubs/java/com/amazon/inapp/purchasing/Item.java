/*
 * Stand-in for an Amazon in-app item (Amazon billing, which can't be had here). The stand-in store
 * sells nothing, so it makes none.
 */
package com.amazon.inapp.purchasing;

public class Item {
}
