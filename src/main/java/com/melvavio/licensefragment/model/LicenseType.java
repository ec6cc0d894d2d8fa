/*
 * Lists five license kinds as constants in a fixed order.
 */
package com.melvavio.licensefragment.model;

public enum LicenseType {

    APACHE_LICENSE_20,
    BSD_3_CLAUSE,
    BSD_2_CLAUSE,
    GPL_30,
    MIT_LICENSE
}
