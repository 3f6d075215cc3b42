/*
 * Checked exception with no members of its own; UserSession.getUser declares it.
 */
package com.mob.bbssdk;

public class ApiException extends Exception {

}
