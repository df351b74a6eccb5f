/*
 * Names the two directions of a collapsing animation: collapse and uncollapse.
 */
package com.fennenex.animations;

public enum CollapsableAnimationTypes {
	COLLAPSE,
	UNCOLLAPSE
}
