/*
 * A plain set of three model states with no data attached.
 */
package anews.com.network;

public enum ModelState {
	ON_COMPLETED,
	ON_NEXT,
	IS_UPDATING
}
