/*
 * Declares an empty public class Db with no fields or methods.
 */
package com.prisarix.mdlmobile.data;

public class Db {
}
