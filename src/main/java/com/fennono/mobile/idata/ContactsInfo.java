package com.fennono.mobile.idata;

/**
 * An empty type with no fields or methods.
 */
public class ContactsInfo {
}
