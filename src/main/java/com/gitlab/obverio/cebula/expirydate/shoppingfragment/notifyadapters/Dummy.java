/*
 * Empty payload object; a fresh instance is posted as a bare change signal.
 */
package com.gitlab.obverio.cebula.expirydate.shoppingfragment.notifyadapters;

public class Dummy {
}
